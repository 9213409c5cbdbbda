/*
 * Opens web pages either as a full-screen activity started for a result or as a popup view, and
 * tracks what is open in a history stack of entries plus a separate stack of popup objects.
 * showWebView2 validates the URL, builds a protocol handler from the shared ignored-scheme list
 * and fixed routes, closes any full-screen page already on top, then pushes a new entry and
 * launches. Activity results, close requests and custom-scheme events come back through
 * handleActivityResult, closeActiveWebView and handleUserSchemeEvent, which pop entries and
 * deliver the stored callbacks. The ignored-scheme list is filled from a bundled encrypted
 * resource on a background thread and replaced whenever launching info brings a list. Per-page
 * callbacks and the scheme filter belong to the latest full-screen page and are reset in
 * postCloseProcess.
 */
package com.pridalio.android.gamebase;

import localization.impl.StringLoaderFactory;
import observer.LaunchingInfoObserver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.crypto.EncryptHelperKt;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.web.WebProtocolHandler;
import com.pridalio.android.gamebase.resource.BoundedQueue;
import com.pridalio.android.gamebase.resource.LogStack;
import com.pridalio.android.gamebase.resource.TextUtils2;
import com.pridalio.android.gamebase.webprotocol.DismissProtocol;
import com.pridalio.android.gamebase.webprotocol.GoBackProtocol;
import com.pridalio.android.gamebase.webprotocol.GetUserIdProtocol;
import com.pridalio.android.gamebase.webprotocol.OpenBrowserProtocol;
import com.pridalio.android.gamebase.webprotocol.TermsCloseProtocol;
import com.pridalio.android.gamebase.webprotocol.OneStoreProtocol;
import com.pridalio.android.gamebase.webprotocol.SchemeProtocol;
import com.pridalio.android.gamebase.language.GamebaseStringSourceType;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.protocol.OpenContactProtocol;
import com.pridalio.android.gamebase.util.EncryptUtilKt;
import com.pridalio.android.gamebase.webview.BackPressAction;
import com.pridalio.android.gamebase.webview.GamebasePopupWebView;
import com.pridalio.android.gamebase.webview.WebViewPopupConfiguration;
import com.pridalio.android.gamebase.webviewactivity.WebViewIntent;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;

final class WebViewManager extends LaunchingInfoObserver {

    /**
     * Broadcast action sent by closeActiveWebView to ask the full-screen page to close; the result
     * code travels in the extra below.
     */
    public static final String ACTION_CLOSE_WEBVIEW = "broadcast_receiver_intent_filter_close_webview";
    public static final String EXTRA_CLOSE_WEBVIEW_RESULT_CODE = "broadcast_close_webview_result_code";

    /**
     * One record per opened page in historyStack; style decides whether closing goes through a
     * broadcast (0) or a popup object (1).
     */
    static class WebViewEntry {
        String url;
        GamebaseWebViewConfiguration configuration;
        // 0: full screen activity, 1: popup view
        int style;
    }

    private GamebaseCallback gamebaseCallback = null;
    /**
     * Lower-cased, de-duplicated prefixes for the current full-screen page only; set in
     * showWebView2 and cleared in postCloseProcess, so isIgnoredScheme matches nothing between
     * pages.
     */
    private List<String> ignoredSchemeFilter = null;
    /**
     * Shared list used to build each page's protocol handler; written by the loader thread and by
     * launching updates, and compound updates lock on the list so a clear-and-refill is not seen
     * half done by showWebView2.
     */
    private final List<String> ignoredSchemes = new CopyOnWriteArrayList<>();
    private GamebaseDataCallback<String> dataCallback = null;

    /**
     * Popups in open order; kept in step with style-1 entries of historyStack, so closing one pops
     * from both.
     */
    private final Stack<GamebasePopupWebView> popupViews = new Stack<>();
    /**
     * Capacity of 10 is passed to BoundedQueue; the queue is handed to historyStack, whose dump()
     * supplies the status text in error reports.
     */
    private final BoundedQueue<String> webViewPool = new BoundedQueue<>(10);
    private final LogStack<WebViewEntry> historyStack = new LogStack<>(webViewPool);

    /**
     * Weak so an open page does not keep the caller's activity alive; read by dispatchUserScheme
     * for auto-close.
     */
    private WeakReference<Activity> activityRef = null;
    /**
     * Taken from the last configuration passed to showWebView2; keeps its previous value when that
     * configuration is null.
     */
    private boolean autoCloseByCustomScheme = true;
    // Results still to come from full-screen activities replaced by a newer full-screen view.
    private int replacedWebViewResults = 0;

    /**
     * Reads the bundled file, decrypts it with the key decoded from the hex literal, parses it as
     * LaunchingInfo and appends its ignored schemes; any failure, including a missing file or a
     * null scheme list, is logged at level 5 and leaves the list as it was.
     */
    private void loadIgnoredSchemesFromResource(Context context) {
        try {
            String content = StringLoaderFactory.Companion.createLoader(GamebaseStringSourceType.FILE).loadString(context, "defaultignoredschemes.txt", true);
            String json = EncryptUtilKt.decryptAes(content, new String(EncryptHelperKt.decodeHex("41316c405e386c6b2539"), "UTF-8"));
            LaunchingInfo launchingInfo = ValueObject.fromJson(json, LaunchingInfo.class);
            List<String> defaultIgnoredSchemes = launchingInfo.getIgnoredSchemes();

            Logger.printLogBeforeInitialize(2, "GamebaseWebView", "Webview ignored scheme list from resource : " + TextUtils2.join(defaultIgnoredSchemes));

            // Appends instead of replacing, so schemes from a launching update that arrived first
            // are kept and the file's schemes are added after them.
            synchronized (ignoredSchemes) {
                ignoredSchemes.addAll(defaultIgnoredSchemes);
            }
        } catch (Exception ex) {
            Logger.printLogBeforeInitialize(5, "GamebaseWebView", "GamebaseWebView.initialize failed : " + ex.getMessage());
        }
    }

    /**
     * Dumps the stack before clearing it, so the report shows the state that led to the error;
     * only historyStack is cleared, popupViews is left as is.
     */
    private void handleStackError(final String invokedMethod, final Exception exception, LogStack<WebViewEntry> targetStack) {
        String relatedStatus = targetStack.dump();
        reportError(invokedMethod, exception, relatedStatus);
        targetStack.clear();
    }

    private void reportError(String invokedMethod, Exception exception, String relatedStatus) {
        Logger.w("GamebaseWebView", exception.getClass().getName() + " occurred during " + invokedMethod);

        // Report internal error
        GamebaseInternalReport internalReport = GamebaseInternalReportKt.getOrCreateReport(null);
        if (internalReport != null) {
            GamebaseException gamebaseError = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseWebView", 7999, exception);
            internalReport.reportWrongUsage(invokedMethod, relatedStatus, gamebaseError, null);
        }
    }

    /**
     * Delivers the scheme URL to the current data callback, then closes the page only when
     * auto-close is on and the weakly held activity is still alive.
     */
    private void dispatchUserScheme(String url) {
        dataCallback.onCallback(url, null);

        Reference<Activity> activityReference = this.activityRef;
        if (activityReference != null) {
            Activity activity = activityReference.get();
            if (this.autoCloseByCustomScheme && activity != null) {
                Gamebase.WebView.closeWebView(activity);
            }
        }
    }

    private GamebaseException validateUrl(String url, GamebaseWebViewConfiguration configuration) {
        GamebaseException gamebaseException = null;
        try {
            if (TextUtils2.isNullOrEmpty(url)) {
                throw new IllegalArgumentException("'url' is null or empty!");
            }
            URI.create(url);
        } catch (Exception exception) {
            exception.printStackTrace();
            String errorMessage = "Invalid URL(" + url + ") : " + exception.getMessage();
            Logger.w("GamebaseWebView", errorMessage);
            gamebaseException = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseWebView", 7001, url, exception);

            // Report invalid url
            GamebaseInternalReport internalReport = GamebaseInternalReportKt.getOrCreateReport(null);
            if (internalReport != null) {
                internalReport.reportOpenWebView(url, configuration, gamebaseException);
            }
        }
        return gamebaseException;
    }

    /**
     * Drops null or empty entries, lower-cases with the ROOT locale so the result does not depend
     * on device language, and removes duplicates; e.g. ["Myapp", "myapp", ""] becomes ["myapp"].
     * Null input gives an empty list, and the result's order follows the HashSet, not the input.
     */
    private List normalizeSchemes(List schemes) {
        List normalizedSchemes = new ArrayList<>();
        if (schemes != null) {
            Set<String> set = new HashSet<>();
            for (String scheme : (List<String>) schemes) {
                if (TextUtils2.isNullOrEmpty(scheme)) {
                    continue;
                }
                set.add(scheme.toLowerCase(Locale.ROOT));
            }
            if (!set.isEmpty()) {
                normalizedSchemes.addAll(set);
            }
        }
        return normalizedSchemes;
    }

    /**
     * Clears both the referent and the field, so a later dispatchUserScheme finds no activity to
     * auto-close.
     */
    private void clearActivityRef() {
        Reference<Activity> activityReference = this.activityRef;
        if (activityReference != null) {
            activityReference.clear();
            this.activityRef = null;
        }
    }

    /**
     * Common tail for ending a full-screen page: pops its entry only when the top is style 0, so a
     * popup on top is left alone, clears the per-page filter and data callback, then reports and
     * drops the callback so it fires once. Mapping: 7004 and 7999 become errors of that code,
     * RESULT_OK gives a null (success) error, and any other code such as RESULT_CANCELED becomes
     * error 31.
     */
    private void postCloseProcess(int resultCode) {
        Logger.d("GamebaseWebView", "onClosePostProcess() " + resultCode);

        try {
            if (!this.historyStack.isEmpty()) {
                WebViewEntry webViewEntry = this.historyStack.peek();
                if (webViewEntry.style == 0) {
                    this.historyStack.pop();
                }
            }
        } catch (EmptyStackException emptyStackException) {
            handleStackError("onClosePostProcess()", emptyStackException, this.historyStack);
        }

        this.ignoredSchemeFilter = null;
        this.dataCallback = null;

        GamebaseCallback gamebaseCallback = this.gamebaseCallback;
        if (gamebaseCallback != null) {
            if (resultCode == 7004) {
                gamebaseCallback.onCallback(GamebaseError.newError("GamebaseWebView", 7004));
            } else if (resultCode == 7999)
                gamebaseCallback.onCallback(GamebaseError.newError("GamebaseWebView", 7999));
            else if (resultCode != Activity.RESULT_OK) {
                gamebaseCallback.onCallback(GamebaseError.newError("GamebaseWebView", 31));
            } else
                gamebaseCallback.onCallback(null);
        }
        this.gamebaseCallback = null;
    }

    /**
     * Full-screen results end the page through postCloseProcess, while results arriving with a
     * popup on top are forwarded to the newest popup.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

        // Results for request 38290 are first counted against replaced pages, so the old
        // activity's result does not end the newer page; e.g. after one replacement the counter is
        // 1, the old result drops it to 0 and returns, and the next result reaches
        // postCloseProcess.
        if (requestCode == 38290 && this.replacedWebViewResults > 0) {
            this.replacedWebViewResults--;
            return;
        }

        // Any result not skipped drops the activity reference, even when a popup is on top.
        clearActivityRef();

        if (this.historyStack.isEmpty()) {
            return;
        }

        try {
            int webViewStyle = this.historyStack.peek().style;
            if (webViewStyle == 0) {
                // With a full-screen page on top, results for other request codes are ignored.
                if (requestCode == 38290) {
                    postCloseProcess(resultCode);
                }
            } else if (webViewStyle == 1) {
                if (!this.popupViews.empty()) {
                    GamebasePopupWebView popupWebView = this.popupViews.peek();
                    if (popupWebView != null) {
                        popupWebView.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        } catch (EmptyStackException emptyStackException) {
            handleStackError("onActivityResult()", emptyStackException, this.historyStack);
        }
    }

    /**
     * A full-screen page is asked to close by broadcast and its entry stays until its activity
     * result reaches postCloseProcess; a popup is popped from both stacks and closed at once.
     */
    public void closeActiveWebView(@NonNull Activity activity) {
        Logger.d("GamebaseWebView", "closeWebView()");

        clearActivityRef();
        try {
            if (!this.historyStack.isEmpty()) {
                int webViewStyle = this.historyStack.peek().style;
                if (webViewStyle == 0) {
                    Intent result = new Intent(ACTION_CLOSE_WEBVIEW);
                    result.putExtra(EXTRA_CLOSE_WEBVIEW_RESULT_CODE, Activity.RESULT_OK);
                    // Restricting the broadcast to this package keeps other apps from receiving
                    // it.
                    result.setPackage(activity.getPackageName());
                    activity.getApplicationContext().sendBroadcast(result);
                } else if (webViewStyle == 1) {
                    this.historyStack.pop();
                    if (!this.popupViews.empty()) {
                        GamebasePopupWebView popupWebView = this.popupViews.pop();
                        if (popupWebView != null) {
                            popupWebView.close();
                        }
                    }
                }
            }
        } catch (EmptyStackException emptyStackException) {
            handleStackError("closeWebView()", emptyStackException, this.historyStack);
        }
    }

    /**
     * Hands a valid URL to whatever app handles ACTION_VIEW; nothing is pushed on historyStack,
     * and failures such as no handler being installed are only logged.
     */
    public void openWebBrowser(@NonNull final Activity activity, @NonNull final String url) {
        if (validateUrl(url, null) != null) {
            return;
        }

        this.activityRef = new WeakReference<>(activity);

        try {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                Logger.d("GamebaseWebView", String.format("openWebBrowser : %s", url));
                Intent schemeIntent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(schemeIntent);
            } else {
                Logger.w("GamebaseWebView", String.format("scheme Syntax exception : %s", url));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w("GamebaseWebView", String.format("Exception : %s", e.getMessage()));
        }
    }

    public void showWebView2(@NonNull Activity activity, @NonNull String url, GamebaseWebViewConfiguration webViewConfiguration, WebViewPopupConfiguration webViewPopupConfiguration, BackPressAction backPressAction, GamebaseCallback callback, List<String> schemes, GamebaseDataCallback<String> dataCallback) {
        this.activityRef = new WeakReference<>(activity);

        // An invalid URL ends here with the error passed to the callback; no entry is pushed and
        // no per-page state changes apart from activityRef.
        final GamebaseException gamebaseException = validateUrl(url, webViewConfiguration);
        if (gamebaseException != null) {
            if (callback != null) {
                callback.onCallback(gamebaseException);
            }
            return;
        }

        WebProtocolHandler protocolHandler = new WebProtocolHandler();
        SchemeProtocol schemeProtocol = new SchemeProtocol();

        // Each ignored scheme is routed to SchemeProtocol with an empty second argument; locking
        // while iterating keeps a concurrent clear-and-refill from being seen half done.
        synchronized (this.ignoredSchemes) {
            for (String ignoredScheme : this.ignoredSchemes) {
                protocolHandler.setProtocol(ignoredScheme, "", schemeProtocol);
            }
        }
        protocolHandler.setProtocol("gamebase", "dismiss", new DismissProtocol());
        protocolHandler.setProtocol("gamebase", "goback", new GoBackProtocol());
        protocolHandler.setProtocol("gamebase", "getuserid", new GetUserIdProtocol());
        protocolHandler.setProtocol("gamebase", "openbrowser", new OpenBrowserProtocol());
        protocolHandler.setProtocol("gamebase", "termsclose", new TermsCloseProtocol());
        protocolHandler.setProtocol("gamebase", "opencontact", new OpenContactProtocol());
        protocolHandler.setProtocol("onestore", "", new OneStoreProtocol());
        WebViewIntent data = new WebViewIntent(activity, GamebaseWebViewActivity.class);

        data.setWebProtocols(protocolHandler);
        data.setUrl(url);
        data.setGamebaseDebugMode(Gamebase.isDebugMode());
        data.setBackKeyAction(backPressAction);

        // Defaults to full screen (0) when no configuration is given, in which case all visual
        // settings keep the intent's defaults.
        int screenType = 0;
        if (webViewConfiguration != null) {
            data.setTitleText(webViewConfiguration.getTitleText());
            data.setFixedFontSize(webViewConfiguration.isFixedFontSize());
            data.setScreenOrientation(webViewConfiguration.getScreenOrientation());

            data.setBackgroundColor(webViewConfiguration.getBackgroundColor());
            data.setNavigationBarColor(webViewConfiguration.getNavigationBarColor());
            data.setNavigationBarTitleColor(webViewConfiguration.getNavigationBarTitleColor());
            data.setNavigationBarIconTintColor(webViewConfiguration.getNavigationBarIconTintColor());
            data.setNavigationBarHeight(webViewConfiguration.getNavigationBarHeight());
            data.setNavigationBarVisible(webViewConfiguration.isNavigationBarVisible());
            data.setBackButtonVisible(webViewConfiguration.isBackButtonVisible());

            // Zero is not a valid resource ID, so it means no custom image and the intent's
            // default is kept.
            if (webViewConfiguration.getBackButtonImageResource() != 0)
                data.setBackButtonImageResource(webViewConfiguration.getBackButtonImageResource());

            if (webViewConfiguration.getCloseButtonImageResource() != 0)
                data.setCloseButtonImageResource(webViewConfiguration.getCloseButtonImageResource());

            this.autoCloseByCustomScheme = webViewConfiguration.isAutoCloseByCustomScheme();
            data.setAutoCloseByCustomScheme(this.autoCloseByCustomScheme);

            data.setRenderOutsideSafeArea(webViewConfiguration.isRenderOutsideSafeArea());
            data.setCutoutAreaColor(webViewConfiguration.getCutoutAreaColor());

            data.setReloadOnRotate(webViewConfiguration.isReloadOnRotate());

            screenType = webViewConfiguration.getStyle();
        }

        // Only a full-screen page on top is replaced; a popup on top stays open.
        if (!this.historyStack.isEmpty()) {
            try {
                WebViewEntry currentWebViewEntry = this.historyStack.peek();
                if (currentWebViewEntry.style == 0) {
                    // Closes the old activity by broadcast, then ends its callback with 7004 and
                    // pops its entry now; its activity result will still arrive, so the counter
                    // lets handleActivityResult skip it, and the activity reference cleared by
                    // closeActiveWebView is restored.
                    closeActiveWebView(activity);
                    postCloseProcess(7004);
                    this.replacedWebViewResults++;
                    this.activityRef = new WeakReference<>(activity);
                    Logger.w("GamebaseWebView", "Open new webview(" + url + ") before close prev webview(" + currentWebViewEntry.url + ").");

                    // Report before open new browser
                    GamebaseInternalReport internalReport = GamebaseInternalReportKt.getOrCreateReport(activity.getApplicationContext());
                    if (internalReport != null) {
                        internalReport.reportOpenedNewBrowserBeforeClose(currentWebViewEntry.url, url, currentWebViewEntry.configuration);
                    }
                }
            } catch (EmptyStackException emptyStackException) {
                handleStackError("showWebView()", emptyStackException, this.historyStack);
            }
        }

        WebViewEntry webViewEntry = new WebViewEntry();
        webViewEntry.url = url;
        webViewEntry.configuration = webViewConfiguration;
        webViewEntry.style = screenType;
        // Pushed for both styles; a style-0 entry is popped in postCloseProcess, a style-1 entry
        // in closeActiveWebView.
        this.historyStack.push(webViewEntry);

        if (screenType == 0) {
            // Per-page state is stored only for full screen; a popup gets its callback, filter and
            // data callback directly, so isIgnoredScheme and dispatchUserScheme use only the
            // full-screen values.
            this.gamebaseCallback = callback;
            this.ignoredSchemeFilter = normalizeSchemes(schemes);
            this.dataCallback = dataCallback;
            activity.startActivityForResult(data, 38290);
        } else if (screenType == 1) {
            // A null popup configuration is replaced by a default-built one.
            GamebasePopupWebView popupWebView = new GamebasePopupWebView(activity, data, webViewPopupConfiguration == null ? WebViewPopupConfiguration.newBuilder().build() : webViewPopupConfiguration, callback, normalizeSchemes(schemes), dataCallback);
            this.popupViews.push(popupWebView);
        }
    }

    public void handleUserSchemeEvent(WebView webView, String uri) {
        Logger.d("GamebaseWebView", "processUserSchemeEvent : " + uri);

        // Posting to the main looper runs the data callback and the close on the UI thread
        // whichever thread calls this.
        new Handler(Looper.getMainLooper()).post(() -> dispatchUserScheme(uri));
    }

    public boolean isIgnoredScheme(String url) {
        if (this.dataCallback != null && this.ignoredSchemeFilter != null && !TextUtils2.isNullOrEmpty(url)) {
            for (String ignoredScheme : this.ignoredSchemeFilter) {
                if (url.toLowerCase(Locale.ROOT).startsWith(ignoredScheme.toLowerCase(Locale.ROOT))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns at once; the resource is read on a new thread, so a showWebView2 call made before it
     * finishes builds routes from whatever schemes are present then.
     */
    public void initialize(@NonNull final Context context) {
        Logger.printLogBeforeInitialize(2, "GamebaseWebView", "Initialize GamebaseWebView asynchronously.");

        new Thread(() -> loadIgnoredSchemesFromResource(context)).start();
    }

    @Override
    public void onLaunchingInfoUpdate(@NonNull final LaunchingInfo launchingInfo) {
        List<String> schemes = launchingInfo.getIgnoredSchemes();
        // A null list keeps the current schemes, while an empty list clears them.
        if (schemes == null) {
            return;
        }
        Logger.d("GamebaseWebView", "Webview ignored scheme list from launching : " + TextUtils2.join(schemes));

        synchronized (ignoredSchemes) {
            ignoredSchemes.clear();
            ignoredSchemes.addAll(schemes);
        }
    }
}
