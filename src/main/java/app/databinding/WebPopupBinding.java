package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.pridalio.android.gamebase.R;

/**
 * Binding for the web popup layout. Its root is a RelativeLayout, and webViewParent is a
 * LinearLayout here, unlike the other web bindings.
 */
public final class WebPopupBinding {
    private final RelativeLayout rootView;

    @NonNull
    public final RelativeLayout backButton;

    @NonNull
    public final ImageView backButtonImage;

    @NonNull
    public final RelativeLayout closeButton;

    @NonNull
    public final ImageView closeButtonImage;

    @NonNull
    public final RelativeLayout root;

    @NonNull
    public final RelativeLayout navigationBar;

    @NonNull
    public final TextView titleView;

    @NonNull
    public final WebView webView;

    @NonNull
    public final LinearLayout webViewParent;

    private WebPopupBinding(RelativeLayout relativeLayout, RelativeLayout relativeLayout2, ImageView imageView, RelativeLayout relativeLayout3, ImageView imageView2, RelativeLayout relativeLayout4, RelativeLayout relativeLayout5, TextView textView, WebView webView, LinearLayout linearLayout) {
        this.rootView = relativeLayout;
        this.backButton = relativeLayout2;
        this.backButtonImage = imageView;
        this.closeButton = relativeLayout3;
        this.closeButtonImage = imageView2;
        this.root = relativeLayout4;
        this.navigationBar = relativeLayout5;
        this.titleView = textView;
        this.webView = webView;
        this.webViewParent = linearLayout;
    }

    @NonNull
    public static WebPopupBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * Inflates detached so layout params come from viewGroup, then attaches only when z is true.
     * When z is true, viewGroup must be non-null.
     */
    @NonNull
    public static WebPopupBinding inflate(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.activity_web_popup, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * Required children are fetched in order, and the first missing one aborts the chain. i tracks
     * the id of the latest lookup, so the exception reports exactly that view.
     */
    @NonNull
    public static WebPopupBinding bind(@NonNull View view) {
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
                        // The root must be a RelativeLayout. Any other type throws
                        // ClassCastException rather than the missing-view exception.
                        RelativeLayout relativeLayout3 = (RelativeLayout) view;
                        i = R.id.navigation_bar;
                        RelativeLayout relativeLayout4 = ViewBindings.findChildViewById(view, i);
                        if (relativeLayout4 != null) {
                            i = R.id.title_view;
                            TextView textView = ViewBindings.findChildViewById(view, i);
                            if (textView != null) {
                                i = R.id.webview;
                                WebView webView = ViewBindings.findChildViewById(view, i);
                                if (webView != null) {
                                    i = R.id.webview_parent;
                                    LinearLayout linearLayout = ViewBindings.findChildViewById(view, i);
                                    if (linearLayout != null) {
                                        // relativeLayout3 is passed as both rootView and root.
                                        return new WebPopupBinding(relativeLayout3, relativeLayout, imageView, relativeLayout2, imageView2, relativeLayout3, relativeLayout4, textView, webView, linearLayout);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null. The id in i is converted to its resource
        // name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    @NonNull
    public RelativeLayout getRootView() {
        return this.rootView;
    }

    @NonNull
    public View getRoot() {
        return this.rootView;
    }
}
