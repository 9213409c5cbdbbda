/*
 * Hosts a full-screen WebView whose layout, navigation bar, icons, title, screen orientation,
 * display-cutout handling and back-key policy all come from the launching Intent. After
 * configuring these, it loads either a URL or an HTML string, unless the custom scheme handler
 * claims the start URL. The inner WebViewClientImpl and WebChromeClientImpl forward page events to
 * the optional PageListener and to protected hooks that subclasses override, and they keep the
 * back button and title in step with history. A file-chooser request stores a FileUploader and a
 * pending filePathCallback in fields; onActivityResult routes results back to them, and every
 * closing path calls the uploader's onDismiss. On P and above, cutout padding from the insets
 * listener is reset on configuration changes, and some failed loads get one automatic reload per
 * URL.
 */
package com.pridalio.android.gamebase.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.webkit.ClientCertRequest;
import android.webkit.CookieManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.util.PackageCompatKt;
import app.util.WindowUtilKt;
import app.webview.WebViewUtil;

import com.pridalio.android.gamebase.R;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.webprotocol.WebProtocols;
import com.pridalio.android.gamebase.resource.TextUtils2;
import com.pridalio.android.gamebase.webview.uploader.FileUploader;
import com.pridalio.android.gamebase.webviewactivity.WebViewIntent;

import java.util.HashSet;
import java.util.Set;

public class WebViewActivity extends ComponentActivity {
    private static final String TAG = "WebViewActivity";
    
    protected WebView webView;
    protected View backButton;
    protected View closeButton;
    protected TextView titleView;
    protected String customTitle;
    protected PageListener pageListener;
    public ValueCallback<Uri[]> filePathCallback;
    FileUploader fileUploader;
    private Activity activity;
    private RelativeLayout navigationBar;
    private View webBrowserLayout;
    private WebProtocols customSchemeHandler;
    /**
     * Integer.MIN_VALUE means no cutout colour was supplied. In that case setWebViewPadding leaves
     * the webview_parent background alone, and onPageFinished calls
     * WebViewUtil.loadElementBackground with Color.WHITE instead.
     */
    private int backgroundColor = Integer.MIN_VALUE;
    /**
     * Set to whether the navigation bar is visible. When true, the insets listener keeps the
     * WebView's top padding at zero.
     */
    private boolean ignoreTopInset = true;
    protected boolean showBackButton;
    /**
     * The default used until onCreate replaces it with the Intent's back-key action.
     */
    private BackPressAction backPressAction = BackPressAction.GO_BACK_OR_CLOSE;
    /**
     * Integer.MIN_VALUE is the not-given marker. The insets listener then falls back to the
     * gamebase_webview_title_background_default colour resource.
     */
    private int navigationBarColor = Integer.MIN_VALUE;
    /**
     * When true, no insets listener is installed, so content may draw under the cutout.
     * onWindowFocusChanged also re-adds the hide-navigation flag on API 28 and 29.
     */
    private boolean immersive;
    /**
     * Stays -1 until onCreate records the current configuration. onConfigurationChanged compares
     * against it to detect a rotation.
     */
    private int orientation = -1; // Screen orientation to store the configuration
    private boolean reloadOnRotate = false; // Determines whether to reload when rotated
    /**
     * Holds URLs that handleLoadError has already reloaded. Set.add returns false for a duplicate,
     * so each URL triggers at most one automatic reload for the life of this activity.
     */
    private final Set<String> reloadedUrls = new HashSet<>();

    /**
     * Request codes 38601 and 38602 hand the result and the pending filePathCallback to the
     * uploader. Code 10 is treated as a permission result whose arrays arrive as Intent extras.
     * Any other code does nothing beyond the super call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ", " + (data != null ? data.toString() : "null)"));
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 38601 ||
            requestCode == 38602) {
            // Both must be present. If the uploader's cancel lambda has already cleared
            // filePathCallback, the result is dropped.
            if (filePathCallback != null && fileUploader != null)     {
                fileUploader.onActivityResult(requestCode, resultCode, data, filePathCallback);
            }
        }else if(requestCode == 10) {
            if( fileUploader != null) {
                // A null Intent, and below any missing extra, is replaced by an empty array, so
                // the uploader never receives null arrays.
                if(data == null) {
                    fileUploader.onRequestPermissionsResult(activity, requestCode, new String[0], new int[0]);
                } else {
                    String permissions[] = data.getStringArrayExtra("permissions");
                    int[] grantResults = data.getIntArrayExtra("grantResults");

                    if (permissions == null) {
                        permissions = new String[0];
                    }
                    if (grantResults == null) {
                        grantResults = new int[0];
                    }

                    fileUploader.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
                }
            }
        }

    }

    /**
     * On P and above, padding applied by the insets listener for the old layout is zeroed first.
     * After that, a reload happens only when the orientation value actually changed and
     * reloadOnRotate is set.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            clearWebViewPadding();
        }
        reloadWebViewOnRotate(orientation != newConfig.orientation, reloadOnRotate, webView);
        // Updated after the comparison so the next change is measured against the current
        // orientation. For example, portrait to landscape reloads once, and a later change that
        // keeps landscape does not reload.
        orientation = newConfig.orientation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        final WebViewIntent intent = new WebViewIntent(getIntent());
        final String url = intent.getUrl();

        // Use layout with web view
        setContentView(intent.getLayoutResourceId(R.layout.activity_web_browser));

        customSchemeHandler = intent.getWebProtocols();

        // Find view by resource id
        webView = (WebView) findViewById(R.id.webview);
        backButton = findViewById(R.id.back_button);
        closeButton = findViewById(R.id.close_button);
        titleView = (TextView) findViewById(R.id.title_view);
        navigationBar = findViewById(R.id.navigation_bar);
        webBrowserLayout = findViewById(R.id.layout_web_browser);

        webView.setBackgroundColor(intent.getBackgroundColor());
        customTitle = intent.getTitleText();

        // The default 0 matches none of the switch cases below, so by default no orientation is
        // requested.
        final int screenOrientation = intent.getScreenOrientation(0);

        int navigationBarColor = intent.getNavigationBarColor(Integer.MIN_VALUE);
        int navigationBarHeight = intent.getNavigationBarHeight(-1);

        ignoreTopInset = intent.isNavigationBarVisible();
        // A hidden bar forces the height to 0 rather than -1. That means the height assignment
        // below still runs and collapses the bar to 0 dp.
        navigationBarHeight = intent.isNavigationBarVisible() ? navigationBarHeight : 0;
        // The local variable shadows the field. The field copy is kept for the insets listener,
        // which runs later.
        this.navigationBarColor = navigationBarColor;

        showBackButton = intent.isBackButtonVisible(true);

        int backButtonImageId = intent.getBackButtonImageResource();
        int closeButtonImageId = intent.getCloseButtonImageResource();

        immersive = intent.isRenderOutsideSafeArea();
        backgroundColor = intent.getCutoutAreaColor();

        // webBrowserLayout must already be found, because setupWindowInsets attaches its listener
        // to it.
        setupDisplayCutout(immersive);
        backPressAction = intent.getBackKeyAction();
        // The current orientation is the baseline that onConfigurationChanged compares against.
        orientation = getResources().getConfiguration().orientation;
        reloadOnRotate = intent.isReloadOnRotate();
        // Only codes 1, 4, 8, 12 and 13 call setRequestedOrientation. Every other value leaves the
        // requested orientation unchanged.
        switch(screenOrientation) {
            case 1 :
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 4 :
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 8 :
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            case 12 :
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case 13 :
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                break;
            default:
                break;
        }

        if (navigationBar != null) {
            if (navigationBarColor != Integer.MIN_VALUE) {
                navigationBar.setBackgroundColor(navigationBarColor);
            }
            // -1 keeps the layout's own height. Any other value is in dp and is converted to
            // pixels with dpToPx.
            if (navigationBarHeight != -1) {
                ViewGroup.LayoutParams params = navigationBar.getLayoutParams();
                params.height = WindowUtilKt.dpToPx(navigationBarHeight, this);
                navigationBar.setLayoutParams(params);
            }
        }

        // Integer.MIN_VALUE means no tint. When a tint is given, it is applied to both the back
        // and close icons.
        int iconColor = intent.getNavigationBarIconTintColor(Integer.MIN_VALUE);

        if (backButton != null) {
            ImageView backButtonImageView = (ImageView) findViewById(R.id.back_button_image);
            // The image is replaced only when the Intent names something other than the default
            // resource.
            if (backButtonImageId != WebViewIntent.DEFAULT_BACK_BUTTON_IMAGE_RESOURCE) {
                backButtonImageView.setImageResource(backButtonImageId);
            }
            if (iconColor != Integer.MIN_VALUE) {
                backButtonImageView.setColorFilter(iconColor);
            }
            backButton.setOnClickListener(this::onBackButtonClicked);
        }

        if (closeButton != null) {
            ImageView closeButtonImageView = (ImageView) findViewById(R.id.close_button_image);
            if (closeButtonImageId != WebViewIntent.DEFAULT_CLOSE_BUTTON_IMAGE_RESOURCE) {
                closeButtonImageView.setImageResource(closeButtonImageId);
            }
            if (iconColor != Integer.MIN_VALUE) {
                closeButtonImageView.setColorFilter(iconColor);
            }
            closeButton.setOnClickListener(this::onCloseClicked);

        }

        final int titleColor = intent.getNavigationBarTitleColor(Color.WHITE);
        titleView.setTextColor(titleColor);
        // Passing null shows customTitle if one was given. Otherwise the title stays empty until
        // onReceivedTitle supplies the page title.
        setTitleText(null);

        // Nothing has loaded yet, so canGoBack is false and the back button starts INVISIBLE.
        updateBackButtonVisibility();

        // The clients are installed before any load starts, so events for the first page already
        // reach WebViewClientImpl.
        setupWebView(webView);

        if (intent.isFixedFontSize()) {
            WebView webView = this.webView;
            if (webView != null) {
                // A text zoom of 100 percent stops the system font-size setting from scaling page
                // text.
                webView.getSettings().setTextZoom(100);
            }
        }
        // This is a static WebView setting, so it applies to every WebView in the process, not
        // only this one.
        WebView.setWebContentsDebuggingEnabled(intent.isGamebaseDebugMode());

        // If the scheme handler claims the start URL, nothing is loaded into the WebView.
        boolean isGotcha = shouldHandleCustomScheme(webView, url);
        if (!isGotcha) {
            String pageType = intent.getPageTypeCode();
            // The page type is compared case-insensitively and must be non-null. Only DEFAULT_HTML
            // loads the HTML string (with a null base URL); DEFAULT and any unknown type load url.
            if (pageType.equalsIgnoreCase("DEFAULT")) {
                webView.loadUrl(url);
            } else if (pageType.equalsIgnoreCase("DEFAULT_HTML")) {
                String html = intent.getHtmlString();
                webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            } else {
                webView.loadUrl(url);
            }
        }

        // The callback stays enabled and is tied to this activity's lifecycle, so system back and
        // the on-screen back button both go through handleBackPress.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackPress();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only for immersive windows on API 28 and 29. The flag is ORed in so other visibility
        // flags already set are kept.
        if (hasFocus && immersive) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
                uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            }
        }
    }

    /**
     * The uploader is notified before finish so it can release its state while the activity still
     * exists.
     */
    protected void finishWithResult(int result) {
        Logger.d(TAG, "onFinishRequest(" + result + ")");
        setResult(result);
        if (fileUploader != null) {
            fileUploader.onDismiss(activity);
        }
        finish();
    }

    /**
     * Protected so subclasses can change settings. The two client objects installed here route
     * page and chooser events back into this activity.
     */
    protected void setupWebView(WebView webView) {
        webView.setWebViewClient(new WebViewClientImpl());
        webView.setWebChromeClient(new WebChromeClientImpl());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(false);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        // LOAD_NO_CACHE makes every load fetch from the network instead of using cached responses.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

    }

    /**
     * Below P nothing happens. On P and above, cutout and immersive window modes are always set,
     * and only non-immersive windows get the insets listener that pads content away from the
     * cutout.
     */
    private void setupDisplayCutout(boolean immersive) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowUtilKt.setCutoutMode(getWindow());
            WindowUtilKt.enableImmersiveMode(getWindow());
            if (!immersive) {
                setupWindowInsets();
            }
        }
    }

    /**
     * All three conditions must hold. Any in-progress load is stopped before the current page is
     * reloaded.
     */
    private void reloadWebViewOnRotate(boolean isOrientationChanged, boolean reloadOnRotate, WebView webView) {
        if (isOrientationChanged && reloadOnRotate && webView != null) {
            Logger.v(TAG, "Reload webView by reloadOnRotate()");
            webView.stopLoading();
            webView.reload();
        }
    }

    /**
     * The listener sits on the root layout and returns the insets unchanged when there is no
     * cutout. Otherwise it pads the navigation bar parent and the webview_parent only where each
     * one overlaps the cutout.
     */
    private void setupWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(webBrowserLayout, new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                DisplayCutoutCompat safeInsets = insets.getDisplayCutout();
                if (safeInsets == null) {
                    return insets;
                }

                WindowInsets rawWindowInsets = insets.toWindowInsets();
                int safeLeft = safeInsets.getSafeInsetLeft();
                int safeTop = safeInsets.getSafeInsetTop();
                int safeRight = safeInsets.getSafeInsetRight();
                int safeBottom = safeInsets.getSafeInsetBottom();
                Logger.d(TAG, "safeInset: (" + safeLeft + "," + safeTop + "," + safeRight + "," + safeBottom + ")");

                if (WindowUtilKt.isOverlappingDisplayCutout(navigationBar, rawWindowInsets)) {
                    Logger.d(TAG, "Cutout Affecting mNavigationBar");
                    final int defaultNavigationBarColor = PackageCompatKt.getColorCompat(activity.getResources(), R.color.gamebase_webview_title_background_default, null);
                    // For example, with no colour in the Intent, navigationBarColor is still
                    // MIN_VALUE, so the resource default colour fills the padded area.
                    final int finalNavigationBarColor = (navigationBarColor != Integer.MIN_VALUE) ? navigationBarColor : defaultNavigationBarColor;
                    FrameLayout navigationBarParent = (FrameLayout) findViewById(R.id.navigation_bar_parent);
                    navigationBarParent.setBackgroundColor(finalNavigationBarColor);
                    // Bottom padding is 0 because only the top edge of the bar needs to clear the
                    // cutout.
                    WindowUtilKt.applyPaddingRtl(navigationBarParent,
                            safeLeft, safeTop, safeRight, 0);
                }

                if (WindowUtilKt.isOverlappingDisplayCutout(webView, rawWindowInsets)) {
                    Logger.d(TAG, "Cutout Affecting mWebView");
                    // With a visible navigation bar the top inset is dropped, so the WebView gets
                    // side and bottom padding only.
                    if (ignoreTopInset) {
                        setWebViewPadding(safeLeft, 0, safeRight, safeBottom);
                    } else {
                        setWebViewPadding(safeLeft, safeTop, safeRight, safeBottom);
                    }

                }

                // Returning CONSUMED stops child views from receiving and applying the same insets
                // a second time.
                return WindowInsetsCompat.CONSUMED;
            }
        });
    }

    /**
     * Passed to FileChooserFactory as a callback. It shows WebViewUtil's permission-denied dialog
     * for the given url.
     */
    void openExternalUrl(String url) {
        WebViewUtil.showPermissionDeniedDialog(this, url);
    }
    /**
     * This and the other hooks below are for subclasses; apart from onSslErrorHook, which cancels
     * the load, the base class does nothing in them.
     */
    protected void onWebViewError(WebView view, int errorCode, String description, final String failingUrl) {
        // do nothing
    }

    protected void onSslErrorHook(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }

    protected void onHttpErrorHook(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // do nothing
    }
    /*
     * Activity Callback
     */

    protected void onWebPageStarted(WebView view, String url, Bitmap favicon) {
        // do nothing
    }

    protected void onPageFinishedHook(WebView view, String url) {
        // do nothing
    }
    /**
     * SDK uses to listen WebView Client
     */
    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * Returning false leaves a renderer crash unhandled, which the platform answers by ending the
     * app process. A subclass must return true and drop the WebView to survive it.
     */
    protected boolean onWebRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        return false;
    }

    /**
     * A subclass returns true to take a URL. This check runs first in shouldOverrideUrlLoading,
     * ahead of the listener and the scheme handler.
     */
    protected boolean shouldOverrideCustomUrl(final String url) {
        return false;
    }

    protected void onUrlOverridden(WebView view, final String url) {
        // do nothing
    }


    /**
     * Delegates to the WebProtocols taken from the Intent. With no handler it returns false, so
     * the URL loads normally. It is consulted for the start URL and again for each navigation.
     */
    protected boolean shouldHandleCustomScheme(WebView view, String url) {
        Logger.d(TAG, "shouldHandleCustomScheme(" + url + ")");
        if (customSchemeHandler != null) {
            return customSchemeHandler.shouldHandleCustomScheme(this, view, url);
        }
        return false;
    }

    /**
     * Callback on page state has changed.
     */
    public interface PageListener {

        /**
         * This method is invoked when the {@code WebView} starts loading a page.
         * @param view the WebView instance
         * @param url the URL to be loaded
         * @param favicon the favicon image of the URL
         */
        void onPageStarted2(WebView view, String url, Bitmap favicon);

        /**
         * This method is invoked when the {@code WebView} finishes loading a page.
         * @param view the WebView instance
         * @param url the URL that has been loaded
         */
        void onPageFinished2(WebView view, String url);

        /**
         * Give the host application a chance to take over the control when
         * a new url is about to be loaded in the current WebView.
         * @param view  the WebView instance
         * @param url  the URL to be loaded
         * @returns true if {@code WebView} should not load this url. Otherwise return false.
         */
        boolean shouldOverrideUrl(WebView view, String url);
    }

    private void onCloseClicked(View view) {
        // Closing always reports RESULT_OK, whatever page is showing.
        finishWithResult(Activity.RESULT_OK);
    }

    /**
     * INVISIBLE rather than GONE keeps the button's layout space. The button shows only when it is
     * enabled and history has a previous page.
     */
    private void updateBackButtonVisibility() {
        if (backButton == null) {
            return;
        }
        if (showBackButton && webView.canGoBack()) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.INVISIBLE);
        }
    }

    private void onBackButtonClicked(View view) {
        handleBackPress();
    }

    /**
     * A non-empty customTitle always wins, so page titles are ignored once one is set.
     */
    private void setTitleText(String title) {
        if (TextUtils.isEmpty(customTitle)) {
            titleView.setText(title);
        } else {
            titleView.setText(customTitle);
        }
    }

    /**
     * IGNORE does nothing. ALWAYS_CLOSE finishes immediately. GO_BACK_OR_CLOSE, also used for any
     * other value, walks history first: after A then B, back returns to A, and a second back
     * closes with RESULT_OK.
     */
    private void handleBackPress() {
        switch (backPressAction) {
            case IGNORE:
                return;
            case ALWAYS_CLOSE:
                setResult(RESULT_OK);
                if (fileUploader != null) {
                    fileUploader.onDismiss(activity);
                }
                finish();
                break;
            case GO_BACK_OR_CLOSE:
            default:
                if (webView.canGoBack()) {
                    webView.stopLoading();
                    webView.goBack();
                } else {
                    setResult(RESULT_OK);
                    if (fileUploader != null) {
                        fileUploader.onDismiss(activity);
                    }
                    finish();
                }
                break;
        }
    }

    /**
     * Also zeroes the navigation_bar_parent padding that the insets listener may have set, but
     * leaves its background colour as it was.
     */
    private void clearWebViewPadding() {
        setWebViewPadding(0, 0,0, 0);
        FrameLayout navigationBar = findViewById(R.id.navigation_bar_parent);
        navigationBar.setPadding(0, 0, 0, 0);
    }

    /**
     * Side padding is symmetric, using the larger of left and right. For example, a cutout of left
     * 80 and right 0 pads both sides by 80, so content stays centred. The background is set only
     * when a cutout colour was given.
     */
    private void setWebViewPadding(int safeLeft, int safeTop, int safeRight, int safeBottom) {
        final int paddingX = Math.max(safeLeft, safeRight);
        FrameLayout webViewParent = (FrameLayout) findViewById(R.id.webview_parent);
        webViewParent.setPadding(paddingX, safeTop, paddingX, safeBottom);
        if (backgroundColor != Integer.MIN_VALUE) {
            webViewParent.setBackgroundColor(backgroundColor);
        }
    }

    /**
     * pageLoadStartTime is set in onPageStarted and read in onPageFinished to log how long the
     * load took.
     */
    public class WebViewClientImpl extends WebViewClient {
        private long pageLoadStartTime;

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            if (TextUtils2.isNullOrEmpty(url)) {
                Logger.v(TAG, "doUpdateVisitedHistory(empty)");
            } else {
                Logger.v(TAG, "doUpdateVisitedHistory : " + url);
            }
            // Visited history is where canGoBack changes, so the back button is refreshed here as
            // well as at page finish.
            updateBackButtonVisibility();
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.d(TAG, "onPageFinished()");
            Logger.d(TAG, "Page loading time: " + (System.currentTimeMillis() - pageLoadStartTime) + "ms");
            updateBackButtonVisibility();
            // The field is read once into a local, so the null check and the call use the same
            // listener.
            PageListener listener = pageListener;
            if (null != listener) {
                listener.onPageFinished2(view, url);
            }
            super.onPageFinished(view, url);
            onPageFinishedHook(view, url);
            // Only when no cutout colour was supplied, so that colour is never overwritten by the
            // page's background.
            if (backgroundColor == Integer.MIN_VALUE) {
                WebViewUtil.loadElementBackground(webView, (FrameLayout) findViewById(R.id.webview_parent), Color.WHITE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.d(TAG, "onPageStarted()");
            pageLoadStartTime = System.currentTimeMillis();
            PageListener listener = pageListener;
            if (null != listener) {
                listener.onPageStarted2(view, url, favicon);
            }
            super.onPageStarted(view, url, favicon);
            onWebPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
            Logger.w(TAG, "onReceivedClientCertRequest : " + request.toString());
            super.onReceivedClientCertRequest(view, request);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            String logString = "";
            if (request != null) {
                String webViewUrl = request.getUrl().toString();
                logString += "\nURL : " + webViewUrl;
            }

            if (error != null) {
                logString += "\nErrorCode : " + error.getErrorCode();
                logString += "\nDescription : " + error.getDescription();
            }

            Logger.d(TAG, "onReceivedError > " + logString);
            // A missing error becomes code -1, and a missing description or URL becomes the text
            // "null", so the hook always receives non-null values.
            final int errorCode = error != null ? error.getErrorCode() : -1;
            final String description = (error != null && error.getDescription() != null)
                    ? error.getDescription().toString()
                    : "null";
            final String failingUrl = (request != null && request.getUrl() != null)
                    ? request.getUrl().toString()
                    : "null";
            // The automatic reload check runs before the subclass hook sees the error.
            handleLoadError(view, failingUrl, errorCode);
            onWebViewError(view, errorCode, description, failingUrl);
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            StringBuilder logString = new StringBuilder();
            if (request != null && request.getUrl() != null) {
                logString.append("url : ").append(request.getUrl());
            }
            if (errorResponse != null) {
                logString.append(", ").append("http status code : ").append(errorResponse.getStatusCode());
            }
            Logger.d(TAG,"onReceivedHttpError(" + logString + ")");
            onHttpErrorHook(view, request, errorResponse);
            super.onReceivedHttpError(view, request, errorResponse);
        }

        /**
         * super is not called, so the decision rests entirely with onSslErrorHook.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            StringBuilder logString = new StringBuilder();
            if (error != null) {
                logString.append("url : ").append(error.getUrl()).append(", ")
                        .append("ssl error : ").append(error);
            }
            Logger.d(TAG, "onReceivedSslError(" + logString + ")");
            onSslErrorHook(view, handler, error);
        }

        @TargetApi(Build.VERSION_CODES.O)
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            return onWebRenderProcessGone(view, detail);
        }

        /**
         * The checks run in order: subclass, PageListener, scheme handler. The first to claim the
         * URL returns true, and later ones are not consulted. If none claims it, the default
         * handling applies.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.d(TAG, "shouldOverrideUrlLoading(" + url + ")");
            if (shouldOverrideCustomUrl(url)) {
                onUrlOverridden(view, url);
                return true;
            }

            PageListener listener = pageListener;
            if (null != listener) {
                if (listener.shouldOverrideUrl(view, url)) {
                    return true;
                }
            }

            boolean isGotcha = shouldHandleCustomScheme(view, url);
            if (isGotcha) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    public class WebChromeClientImpl extends WebChromeClient {

        /**
         * Gives the lambda below a way to reach the activity's field explicitly from inside this
         * inner class.
         */
        private WebViewActivity getOuterActivity() {
            return WebViewActivity.this;
        }
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Routed through setTitleText, so a customTitle still overrides the page title.
            setTitleText(title);
        }

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> newFilePathCallback, FileChooserParams params) {
            Logger.d(TAG, "onShowFileChooser()");

            // Any earlier pending callback is answered with null, resolving that request as
            // cancelled before the new one replaces it.
            if(filePathCallback != null){
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
            filePathCallback = newFilePathCallback;

            if(params != null) {
                String[] acceptType = params.getAcceptTypes();
                Logger.d(TAG, "acceptType: ");
                for (String s : acceptType) {
                    Logger.d(TAG, s);
                }
                Logger.d(TAG, "Title: " + params.getTitle());
                Logger.d(TAG, "Mode: " + params.getMode());
                Logger.d(TAG, "captureEnabled: " + params.isCaptureEnabled());
                Logger.d(TAG, "FilenameHint: " + params.getFilenameHint());
            }

            try {
                // Each chooser request builds a new uploader that replaces the field. Its cancel
                // lambda clears filePathCallback so that onActivityResult then ignores results.
                fileUploader = filechooser.FileChooserFactory.INSTANCE.create(activity, params, () -> getOuterActivity().filePathCallback = null, WebViewActivity.this::openExternalUrl);
                fileUploader.upload(activity, newFilePathCallback, params);
            } catch (ActivityNotFoundException e) {
                filePathCallback = null;
                e.printStackTrace();
                Logger.w(TAG, "Exception while opening file chooser activity : " + e.getMessage());
                SimpleToast.showToast(getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG);

                // Returning false tells the WebView this chooser request was not taken.
                // filePathCallback was cleared just above so no stale callback remains.
                return false;
            }

            return true;
        }
    }

    public interface FilePickedListener {
        void onFilePicked(final String filePath);
    }
    public interface CancelListener {
        void onCancel();
    }


    /**
     * Acts only when both the whole URL and its authority contain "gamebase". It then reloads on
     * error code -11 or on a .js or .css URL, once per URL. For example, a failing .js file on
     * such a host reloads the view once; a second failure finds the URL already in reloadedUrls
     * and does nothing. Parse problems are logged.
     */
    private void handleLoadError(WebView view, String url, int errorCode) {
        if (view == null || TextUtils2.isNullOrEmpty(url) || !url.contains("gamebase")) {
            return;
        }
        try {
            Uri uri = Uri.parse(url);
            String authority = uri.getAuthority();
            if (authority.contains("gamebase")) {
                if ((errorCode == -11 || url.endsWith(".js") || url.endsWith(".css")) && reloadedUrls.add(url)) {
                    Logger.w(TAG, "Failed to load '" + url + "'.\nReload web view.");
                    view.reload();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w(TAG, "Exception from parsing failing URL(" + url + ") : " + e.getMessage());

        }
    }
}
