package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.pridalio.android.gamebase.R;

/**
 * Binding for the web browser layout, which has both a back and a close button. root and rootView
 * refer to the same LinearLayout.
 */
public final class WebBrowserBinding {
    private final LinearLayout rootView;

    @NonNull
    public final RelativeLayout backButton;

    @NonNull
    public final ImageView backButtonImage;

    @NonNull
    public final RelativeLayout closeButton;

    @NonNull
    public final ImageView closeButtonImage;

    @NonNull
    public final LinearLayout root;

    @NonNull
    public final RelativeLayout navigationBar;

    @NonNull
    public final FrameLayout navigationBarParent;

    @NonNull
    public final TextView titleView;

    @NonNull
    public final WebView webView;

    @NonNull
    public final FrameLayout webViewParent;

    private WebBrowserBinding(LinearLayout linearLayout, RelativeLayout relativeLayout, ImageView imageView, RelativeLayout relativeLayout2, ImageView imageView2, LinearLayout linearLayout2, RelativeLayout relativeLayout3, FrameLayout frameLayout, TextView textView, WebView webView, FrameLayout frameLayout2) {
        this.rootView = linearLayout;
        this.backButton = relativeLayout;
        this.backButtonImage = imageView;
        this.closeButton = relativeLayout2;
        this.closeButtonImage = imageView2;
        this.root = linearLayout2;
        this.navigationBar = relativeLayout3;
        this.navigationBarParent = frameLayout;
        this.titleView = textView;
        this.webView = webView;
        this.webViewParent = frameLayout2;
    }

    @NonNull
    public static WebBrowserBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * Inflates with attachToRoot false so the parent's layout params are used, then adds the view
     * itself only when z is true. A true z with a null viewGroup is not allowed.
     */
    @NonNull
    public static WebBrowserBinding inflate(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.activity_web_browser, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * Each child is checked in turn and the first null ends the chain. Since i is updated before
     * every lookup, the thrown message names the first missing id.
     */
    @NonNull
    public static WebBrowserBinding bind(@NonNull View view) {
        int i = R.id.back_button;
        RelativeLayout relativeLayout = ViewBindings.findChildViewById(view, i);
        if (relativeLayout != null) {
            i = R.id.back_button_image;
            ImageView imageView = ViewBindings.findChildViewById(view, i);
            if (imageView != null) {
                i = R.id.close_button;
                RelativeLayout relativeLayout2 = ViewBindings.findChildViewById(view, i);
                if (relativeLayout2 != null) {
                    i = R.id.close_button_image;
                    ImageView imageView2 = ViewBindings.findChildViewById(view, i);
                    if (imageView2 != null) {
                        // The cast assumes the layout's root is a LinearLayout. A different root
                        // type throws ClassCastException here, before navigation_bar is even
                        // looked up.
                        LinearLayout linearLayout = (LinearLayout) view;
                        i = R.id.navigation_bar;
                        RelativeLayout relativeLayout3 = ViewBindings.findChildViewById(view, i);
                        if (relativeLayout3 != null) {
                            i = R.id.navigation_bar_parent;
                            FrameLayout frameLayout = ViewBindings.findChildViewById(view, i);
                            if (frameLayout != null) {
                                i = R.id.title_view;
                                TextView textView = ViewBindings.findChildViewById(view, i);
                                if (textView != null) {
                                    i = R.id.webview;
                                    WebView webView = ViewBindings.findChildViewById(view, i);
                                    if (webView != null) {
                                        i = R.id.webview_parent;
                                        FrameLayout frameLayout2 = ViewBindings.findChildViewById(view, i);
                                        if (frameLayout2 != null) {
                                            // linearLayout fills both the rootView and root slots.
                                            return new WebBrowserBinding(linearLayout, relativeLayout, imageView, relativeLayout2, imageView2, linearLayout, relativeLayout3, frameLayout, textView, webView, frameLayout2);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Only reached after a failed lookup. i still holds that lookup's id, which is turned into
        // a readable resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    @NonNull
    public LinearLayout getRootView() {
        return this.rootView;
    }

    @NonNull
    public View getRoot() {
        return this.rootView;
    }
}
