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
 * Binding for the member web-view login layout. Every field is a required child, and root is the
 * same LinearLayout as rootView.
 */
public final class MemberWebviewLoginBinding {
    private final LinearLayout rootView;

    @NonNull
    public final RelativeLayout closeButton;

    @NonNull
    public final ImageView closeButtonImage;

    @NonNull
    public final RelativeLayout dummyBackButtonSpace;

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

    private MemberWebviewLoginBinding(LinearLayout linearLayout, RelativeLayout relativeLayout, ImageView imageView, RelativeLayout relativeLayout2, LinearLayout linearLayout2, RelativeLayout relativeLayout3, FrameLayout frameLayout, TextView textView, WebView webView, FrameLayout frameLayout2) {
        this.rootView = linearLayout;
        this.closeButton = relativeLayout;
        this.closeButtonImage = imageView;
        this.dummyBackButtonSpace = relativeLayout2;
        this.root = linearLayout2;
        this.navigationBar = relativeLayout3;
        this.navigationBarParent = frameLayout;
        this.titleView = textView;
        this.webView = webView;
        this.webViewParent = frameLayout2;
    }

    @NonNull
    public static MemberWebviewLoginBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * Inflates detached so the parent still supplies layout params, then attaches only when z is
     * true. That case requires a non-null viewGroup.
     */
    @NonNull
    public static MemberWebviewLoginBinding inflate(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.activity_member_webview_login, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * Looks up each required child in a fixed order and stops at the first one missing. i always
     * holds the id searched last, so the exception names exactly the view that was not found.
     */
    @NonNull
    public static MemberWebviewLoginBinding bind(@NonNull View view) {
        int i = R.id.close_button;
        RelativeLayout relativeLayout = ViewBindings.findChildViewById(view, i);
        if (relativeLayout != null) {
            i = R.id.close_button_image;
            ImageView imageView = ViewBindings.findChildViewById(view, i);
            if (imageView != null) {
                i = R.id.dummy_back_button_space;
                RelativeLayout relativeLayout2 = ViewBindings.findChildViewById(view, i);
                if (relativeLayout2 != null) {
                    // The layout root must be a LinearLayout. Any other root type fails here with
                    // a ClassCastException instead of the missing-view message.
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
                                        // linearLayout is passed twice, once as rootView and once
                                        // as root.
                                        return new MemberWebviewLoginBinding(linearLayout, relativeLayout, imageView, relativeLayout2, linearLayout, relativeLayout3, frameLayout, textView, webView, frameLayout2);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. getResourceName turns the numeric id into its
        // resource name for the message.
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
