/*
 * Binds the popup layout, whose root is a RelativeLayout, and exposes the root with eight required
 * child views found by id. Both inflate overloads end in bind, which stops at the first missing id
 * and throws a NullPointerException naming it. This layout has no navigation bar parent, and
 * webViewParent is typed as a LinearLayout. A layout using another container type there fails with
 * ClassCastException during bind. The root is kept in the private rootView, which both getters
 * return, and in the public root field.
 */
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

public final class WebPopupBinding {
    /**
     * Same reference as root; the popup root is a RelativeLayout, not a LinearLayout.
     */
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

    /**
     * Holds the WebView found under the webview id; bind only stores it and does not configure it.
     */
    @NonNull
    public final WebView webView;

    @NonNull
    public final LinearLayout webViewParent;

    /**
     * Reached only from bind, so every argument has already been checked for null.
     */
    private WebPopupBinding(RelativeLayout rootView, RelativeLayout backButton, ImageView backButtonImage, RelativeLayout closeButton, ImageView closeButtonImage, RelativeLayout root, RelativeLayout navigationBar, TextView titleView, WebView webView, LinearLayout webViewParent) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.backButtonImage = backButtonImage;
        this.closeButton = closeButton;
        this.closeButtonImage = closeButtonImage;
        this.root = root;
        this.navigationBar = navigationBar;
        this.titleView = titleView;
        this.webView = webView;
        this.webViewParent = webViewParent;
    }

    @NonNull
    public static WebPopupBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // Null parent and false: the view is created detached and without container layout params.
        return inflate(layoutInflater, null, false);
    }

    /**
     * Inflates detached so layout params come from viewGroup, then attaches only when attachToParent is true.
     * When attachToParent is true, viewGroup must be non-null.
     */
    @NonNull
    public static WebPopupBinding inflate(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.activity_web_popup, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    /**
     * Required children are fetched in order, and the first missing one aborts the chain. id tracks
     * the id of the latest lookup, so the exception reports exactly that view.
     */
    @NonNull
    public static WebPopupBinding bind(@NonNull View view) {
        // Lookups begin with back_button, so that id appears in the message when the whole set of
        // children is absent.
        int id = R.id.back_button;
        RelativeLayout backButton = ViewBindings.findChildViewById(view, id);
        if (backButton != null) {
            id = R.id.back_button_image;
            ImageView backButtonImage = ViewBindings.findChildViewById(view, id);
            if (backButtonImage != null) {
                id = R.id.close_button;
                RelativeLayout closeButton = ViewBindings.findChildViewById(view, id);
                if (closeButton != null) {
                    id = R.id.close_button_image;
                    ImageView closeButtonImage = ViewBindings.findChildViewById(view, id);
                    if (closeButtonImage != null) {
                        // Cast after the four button lookups; a root that is not a RelativeLayout
                        // throws ClassCastException here.
                        RelativeLayout rootView = (RelativeLayout) view;
                        id = R.id.navigation_bar;
                        RelativeLayout navigationBar = ViewBindings.findChildViewById(view, id);
                        if (navigationBar != null) {
                            // title_view follows navigation_bar directly, as this layout has no
                            // navigation_bar_parent to check.
                            id = R.id.title_view;
                            TextView titleView = ViewBindings.findChildViewById(view, id);
                            if (titleView != null) {
                                id = R.id.webview;
                                WebView webView = ViewBindings.findChildViewById(view, id);
                                if (webView != null) {
                                    id = R.id.webview_parent;
                                    // Declared as LinearLayout, so a webview_parent of another
                                    // view type fails at this assignment with ClassCastException.
                                    LinearLayout webViewParent = ViewBindings.findChildViewById(view, id);
                                    if (webViewParent != null) {
                                        // rootView is passed as both rootView and root.
                                        return new WebPopupBinding(rootView, backButton, backButtonImage, closeButton, closeButtonImage, rootView, navigationBar, titleView, webView, webViewParent);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null. The value in id is converted to its resource
        // name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public RelativeLayout getRootView() {
        // Typed accessor; getRoot returns the same object as a View.
        return this.rootView;
    }

    @NonNull
    public View getRoot() {
        // Returns rootView, so getRoot() == root holds for every bound instance.
        return this.rootView;
    }
}
