/*
 * Inflates the web browser layout and exposes its LinearLayout root plus nine required child
 * views, each found by id, as final fields. Both inflate overloads end in bind, which looks each
 * child up in a fixed order. bind throws a NullPointerException naming the first id that is
 * absent. The root is stored twice, in the private rootView that both getters return and in the
 * public root field.
 */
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

public final class WebBrowserBinding {
    /**
     * The public root field holds the same reference, and getRootView and getRoot both return it.
     */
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

    /**
     * A FrameLayout separate from the RelativeLayout navigationBar; both must exist for bind to
     * succeed.
     */
    @NonNull
    public final FrameLayout navigationBarParent;

    @NonNull
    public final TextView titleView;

    /**
     * If the view with id webview is some other class, the assignment in bind fails with
     * ClassCastException.
     */
    @NonNull
    public final WebView webView;

    @NonNull
    public final FrameLayout webViewParent;

    /**
     * Only bind calls this, after every lookup has returned non-null.
     */
    private WebBrowserBinding(LinearLayout rootView, RelativeLayout backButton, ImageView backButtonImage, RelativeLayout closeButton, ImageView closeButtonImage, LinearLayout root, RelativeLayout navigationBar, FrameLayout navigationBarParent, TextView titleView, WebView webView, FrameLayout webViewParent) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.backButtonImage = backButtonImage;
        this.closeButton = closeButton;
        this.closeButtonImage = closeButtonImage;
        this.root = root;
        this.navigationBar = navigationBar;
        this.navigationBarParent = navigationBarParent;
        this.titleView = titleView;
        this.webView = webView;
        this.webViewParent = webViewParent;
    }

    @NonNull
    public static WebBrowserBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // Inflates with no parent, so the root gets no layout params from a container and is not
        // attached.
        return inflate(layoutInflater, null, false);
    }

    /**
     * Inflates with attachToRoot false so the parent's layout params are used, then adds the view
     * itself only when attachToParent is true. A true attachToParent with a null viewGroup is not allowed.
     */
    @NonNull
    public static WebBrowserBinding inflate(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.activity_web_browser, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    /**
     * Each child is checked in turn and the first null ends the chain. Since id is updated before
     * every lookup, the thrown message names the first missing id.
     */
    @NonNull
    public static WebBrowserBinding bind(@NonNull View view) {
        // back_button is checked first, so a layout lacking every child reports back_button.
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
                        // The cast runs only after the four button lookups succeed. A root of any
                        // other type throws ClassCastException here.
                        LinearLayout rootView = (LinearLayout) view;
                        id = R.id.navigation_bar;
                        // navigation_bar is looked up after the root cast, so a wrong root type is
                        // reported before a missing navigation bar.
                        RelativeLayout navigationBar = ViewBindings.findChildViewById(view, id);
                        if (navigationBar != null) {
                            id = R.id.navigation_bar_parent;
                            FrameLayout navigationBarParent = ViewBindings.findChildViewById(view, id);
                            if (navigationBarParent != null) {
                                id = R.id.title_view;
                                TextView titleView = ViewBindings.findChildViewById(view, id);
                                if (titleView != null) {
                                    // webview and webview_parent are the last two lookups. A
                                    // layout that has the web view but not its wrapper reports
                                    // webview_parent.
                                    id = R.id.webview;
                                    WebView webView = ViewBindings.findChildViewById(view, id);
                                    if (webView != null) {
                                        id = R.id.webview_parent;
                                        FrameLayout webViewParent = ViewBindings.findChildViewById(view, id);
                                        if (webViewParent != null) {
                                            // rootView fills both the rootView and root slots.
                                            return new WebBrowserBinding(rootView, backButton, backButtonImage, closeButton, closeButtonImage, rootView, navigationBar, navigationBarParent, titleView, webView, webViewParent);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Only reached after a failed lookup. id still holds that lookup's id, which is turned into
        // a readable resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public LinearLayout getRootView() {
        // Typed accessor for the root; getRoot returns the same object as a View.
        return this.rootView;
    }

    @NonNull
    public View getRoot() {
        return this.rootView;
    }
}
