/*
 * Inflates the web-view login layout and exposes its LinearLayout root plus eight required child
 * views as final fields. Both inflate overloads end in bind, which finds each child by id below
 * the root. bind throws a NullPointerException naming the first id it cannot find. The root is
 * kept twice, in the private rootView that both getters return and in the public root field, so
 * all three refer to the same object.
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

public final class MemberWebviewLoginBinding {
    /**
     * Same object as root; getRootView and getRoot both return it.
     */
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

    /**
     * Private, so every instance comes from bind, which has already checked each argument for
     * null.
     */
    private MemberWebviewLoginBinding(LinearLayout rootView, RelativeLayout closeButton, ImageView closeButtonImage, RelativeLayout dummyBackButtonSpace, LinearLayout root, RelativeLayout navigationBar, FrameLayout navigationBarParent, TextView titleView, WebView webView, FrameLayout webViewParent) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.closeButtonImage = closeButtonImage;
        this.dummyBackButtonSpace = dummyBackButtonSpace;
        this.root = root;
        this.navigationBar = navigationBar;
        this.navigationBarParent = navigationBarParent;
        this.titleView = titleView;
        this.webView = webView;
        this.webViewParent = webViewParent;
    }

    @NonNull
    public static MemberWebviewLoginBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // Passes a null parent and false, so the view gets no container layout params and stays
        // detached.
        return inflate(layoutInflater, null, false);
    }

    /**
     * Inflates detached so the parent still supplies layout params, then attaches only when attachToParent is
     * true. That case requires a non-null viewGroup.
     */
    @NonNull
    public static MemberWebviewLoginBinding inflate(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.activity_member_webview_login, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up each required child in a fixed order and stops at the first one missing. id always
     * holds the id searched last, so the exception names exactly the view that was not found.
     */
    @NonNull
    public static MemberWebviewLoginBinding bind(@NonNull View view) {
        int id = R.id.close_button;
        // ViewBindings.findChildViewById searches below view, so each child may sit at any depth
        // inside the root.
        RelativeLayout closeButton = ViewBindings.findChildViewById(view, id);
        if (closeButton != null) {
            id = R.id.close_button_image;
            ImageView closeButtonImage = ViewBindings.findChildViewById(view, id);
            if (closeButtonImage != null) {
                id = R.id.dummy_back_button_space;
                RelativeLayout dummyBackButtonSpace = ViewBindings.findChildViewById(view, id);
                if (dummyBackButtonSpace != null) {
                    // The cast runs only after the first three lookups succeed. A root that is not
                    // a LinearLayout throws ClassCastException rather than the missing-view
                    // exception.
                    LinearLayout rootView = (LinearLayout) view;
                    id = R.id.navigation_bar;
                    RelativeLayout navigationBar = ViewBindings.findChildViewById(view, id);
                    if (navigationBar != null) {
                        id = R.id.navigation_bar_parent;
                        FrameLayout navigationBarParent = ViewBindings.findChildViewById(view, id);
                        if (navigationBarParent != null) {
                            id = R.id.title_view;
                            TextView titleView = ViewBindings.findChildViewById(view, id);
                            if (titleView != null) {
                                // webview is looked up after all the navigation views, so a layout
                                // missing both title_view and webview reports title_view.
                                id = R.id.webview;
                                WebView webView = ViewBindings.findChildViewById(view, id);
                                if (webView != null) {
                                    id = R.id.webview_parent;
                                    FrameLayout webViewParent = ViewBindings.findChildViewById(view, id);
                                    if (webViewParent != null) {
                                        // rootView is passed twice, once as rootView and once
                                        // as root.
                                        return new MemberWebviewLoginBinding(rootView, closeButton, closeButtonImage, dummyBackButtonSpace, rootView, navigationBar, navigationBarParent, titleView, webView, webViewParent);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // For example, if close_button and close_button_image are found but
        // dummy_back_button_space is not, id still equals R.id.dummy_back_button_space, and its
        // resource name goes into the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public LinearLayout getRootView() {
        // Typed as LinearLayout, unlike getRoot, which returns the same object as a plain View.
        return this.rootView;
    }

    @NonNull
    public View getRoot() {
        return this.rootView;
    }
}
