/*
 * Exposes the SDK as static methods that forward each call: setup and lifecycle go to
 * GamebaseCore, debug and version queries to GamebaseSystemInfo, and account calls to
 * AuthStaticWrapper. Nested classes group the purchase, push, terms, contact, web view and
 * launching calls. Purchase and Push look up their module on GamebaseCore at call time. When that
 * module is null, they report a not-initialized error through the callback instead of forwarding
 * the call. The other calls forward without that check, so what they do before initialization is
 * left to their targets.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer;
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.contact.ContactConfiguration;
import com.pridalio.android.gamebase.event.GamebaseEventHandler;
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.purchase.GamebasePurchase;
import com.pridalio.android.gamebase.terms.GamebaseTermsConfiguration;
import com.pridalio.android.gamebase.toastpush.GamebaseToastPush;
import com.pridalio.android.gamebase.webview.BackPressAction;

import java.util.List;
import java.util.Map;

/**
 * The SDK's facade for the game: each call hands on to the module or static wrapper that does
 * the work.
 */
public class Gamebase {
    /**
     * Domain placed on the errors built here; it names this class.
     */
    private static final String DOMAIN = "com.pridalio.android.gamebase.Gamebase";

    /**
     * Builds a new NOT_INITIALIZED error with the appended message on each call; only the Purchase
     * and Push methods use it, when their module lookup returns null.
     */
    private static GamebaseException notInitialized() {
        return GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.NOT_INITIALIZED, "Gamebase is not initialized. Please initialize Gamebase first.");
    }

    /**
     * Hands the activity and configuration to GamebaseCore, and the result reaches the caller
     * through callback as LaunchingInfo or an error.
     */
    public static void initialize(Activity activity, GamebaseConfiguration configuration, GamebaseDataCallback<LaunchingInfo> callback) {
        GamebaseCore.getInstance().initialize(activity, configuration, callback);
    }

    public static boolean isInitialized() {
        return GamebaseCore.getInstance().isInitialized();
    }

    public static void activeApp(Context context) {
        GamebaseCore.getInstance().activeApp(context);
    }

    /**
     * The host activity passes its onActivityResult arguments here unchanged for GamebaseCore.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        GamebaseCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static boolean isDebugMode() {
        return GamebaseSystemInfo.getInstance().isDebugMode();
    }

    public static void setDebugMode(boolean enable) {
        GamebaseSystemInfo.getInstance().setDebugMode(enable);
    }

    public static String getSDKVersion() {
        return GamebaseSystemInfo.getInstance().getSDKVersion();
    }

    public static String getDisplayLanguageCode() {
        return GamebaseSystemInfo.getInstance().getDisplayLanguageCode();
    }

    /**
     * Delegates to ErrorPredicates, which decides how a null exception counts.
     */
    public static boolean isSuccess(GamebaseException exception) {
        return ErrorPredicates.isSuccess(exception);
    }

    public static void addEventHandler(GamebaseEventHandler handler) {
        GamebaseEventHandlerManager.addEventHandler(handler);
    }

    /**
     * Passes null for the wrapper's extra-parameter slot, so the provider name is the only input
     * besides the activity; the token or error comes back through callback.
     */
    public static void login(Activity activity, String providerName, GamebaseDataCallback<AuthToken> callback) {
        AuthStaticWrapper.login(activity, providerName, null, callback);
    }

    /**
     * Takes credentials as a map instead of a provider name and hands them to
     * loginWithCredentials.
     */
    public static void login(Activity activity, Map<String, Object> credentialInfo, GamebaseDataCallback<AuthToken> callback) {
        AuthStaticWrapper.loginWithCredentials(activity, credentialInfo, callback);
    }

    /**
     * Logs in through the provider the wrapper recorded last, again with null extra parameters.
     */
    public static void loginForLastLoggedInProvider(Activity activity, GamebaseDataCallback<AuthToken> callback) {
        AuthStaticWrapper.loginForLastLoggedInProvider(activity, null, callback);
    }

    /**
     * Same shape as the provider-name login: null goes in the extra-parameter slot.
     */
    public static void addMapping(Activity activity, String providerName, GamebaseDataCallback<AuthToken> callback) {
        AuthStaticWrapper.addMapping(activity, providerName, null, callback);
    }

    public static void addMapping(Activity activity, Map<String, Object> credentialInfo, GamebaseDataCallback<AuthToken> callback) {
        AuthStaticWrapper.addMappingWithCredentials(activity, credentialInfo, callback);
    }

    /**
     * The ticket is the one ForcingMappingTicket.from extracts from an addMapping error; it is
     * handed on unchanged.
     */
    public static void addMappingForcibly(Activity activity, ForcingMappingTicket ticket, GamebaseDataCallback<AuthToken> callback) {
        AuthStaticWrapper.addMappingForcibly(activity, ticket, callback);
    }

    /**
     * Takes the same ticket type as addMappingForcibly but calls changeLogin on the wrapper.
     */
    public static void changeLogin(Activity activity, ForcingMappingTicket ticket, GamebaseDataCallback<AuthToken> callback) {
        AuthStaticWrapper.changeLogin(activity, ticket, callback);
    }

    /**
     * This call and logout and withdraw below report only an exception, which is null on success.
     */
    public static void removeMapping(Activity activity, String providerName, GamebaseCallback callback) {
        AuthStaticWrapper.removeMapping(activity, providerName, callback);
    }

    public static void logout(Activity activity, GamebaseCallback callback) {
        AuthStaticWrapper.logout(activity, callback);
    }

    public static void withdraw(Activity activity, GamebaseCallback callback) {
        AuthStaticWrapper.withdraw(activity, callback);
    }

    /**
     * The getters below return synchronously whatever AuthStaticWrapper holds at call time.
     */
    public static String getUserID() {
        return AuthStaticWrapper.getUserID();
    }

    public static String getAccessToken() {
        return AuthStaticWrapper.getAccessToken();
    }

    public static String getLastLoggedInProvider() {
        return AuthStaticWrapper.getLastLoggedInProvider();
    }

    /**
     * Each method fetches the purchase module from GamebaseCore on every call rather than keeping
     * it. A null module is reported as null data with a not-initialized error. The callback is
     * called without a null check, so it must not be null.
     */
    public static class Purchase {
        public static void requestPurchase(Activity activity, String gamebaseProductId, GamebaseDataCallback<PurchasableReceipt> callback) {
            GamebasePurchase purchase = GamebaseCore.getInstance().getPurchase();
            if (purchase == null) {
                callback.onCallback(null, notInitialized());
                return;
            }
            // Null goes in the third argument slot, so the product ID is all that selects the
            // item.
            purchase.requestPurchase(activity, gamebaseProductId, null, callback);
        }

        public static void requestItemListPurchasable(Activity activity, GamebaseDataCallback<List<PurchasableItem>> callback) {
            GamebasePurchase purchase = GamebaseCore.getInstance().getPurchase();
            if (purchase == null) {
                callback.onCallback(null, notInitialized());
                return;
            }
            purchase.requestItemListPurchasable(activity, callback);
        }

        /**
         * The configuration is forwarded as given; this method does not check it.
         */
        public static void requestItemListOfNotConsumed(Activity activity, PurchasableConfiguration configuration,
                                                        GamebaseDataCallback<List<PurchasableReceipt>> callback) {
            GamebasePurchase purchase = GamebaseCore.getInstance().getPurchase();
            if (purchase == null) {
                callback.onCallback(null, notInitialized());
                return;
            }
            purchase.requestItemListOfNotConsumed(activity, configuration, callback);
        }
    }

    /**
     * Looks up the push module the same way Purchase does.
     */
    public static class Push {
        public static void registerPush(Activity activity, PushConfiguration configuration, GamebaseCallback callback) {
            GamebaseToastPush push = GamebaseCore.getInstance().getToastPush();
            if (push == null) {
                // Unlike Purchase, a null callback is allowed here: with no push module the call
                // just returns.
                if (callback != null) {
                    callback.onCallback(notInitialized());
                }
                return;
            }
            push.registerPush(activity, configuration, null, callback);
        }
    }

    /**
     * Terms, Contact and WebView forward straight to their static wrappers, with no module lookup
     * or initialization check here.
     */
    public static class Terms {
        public static void showTermsView(Activity activity, GamebaseTermsConfiguration configuration,
                                         GamebaseDataCallback<GamebaseDataContainer> callback) {
            TermsStaticWrapper.showTerms(activity, configuration, callback);
        }
    }

    public static class Contact {
        public static void openContact(Activity activity, ContactConfiguration configuration, GamebaseCallback callback) {
            ContactStaticWrapper.openContact(activity, configuration, callback);
        }
    }

    public static class WebView {
        public static void showWebView(Activity activity, String url) {
            // The shorter overloads fill the missing arguments with null, and every one ends in
            // the six-argument form.
            showWebView(activity, url, null, null, null, null);
        }

        public static void showWebView(Activity activity, String url, GamebaseWebViewConfiguration configuration,
                                       GamebaseCallback callback) {
            showWebView(activity, url, configuration, callback, null, null);
        }

        public static void showWebView(Activity activity, String url, GamebaseWebViewConfiguration configuration,
                                       GamebaseCallback callback, List<String> list, GamebaseDataCallback<String> dataCallback) {
            // The back-press behaviour is fixed to GO_BACK_OR_CLOSE for every web view opened
            // through these overloads.
            WebViewStaticWrapper.showWebView(activity, url, configuration, BackPressAction.GO_BACK_OR_CLOSE, callback, list, dataCallback);
        }

        /**
         * Closing and opening the external browser go straight to the wrapper, with no
         * configuration or callback.
         */
        public static void closeWebView(Activity activity) {
            WebViewStaticWrapper.closeWebView(activity);
        }

        public static void openWebBrowser(Activity activity, String url) {
            WebViewStaticWrapper.openWebBrowser(activity, url);
        }
    }

    public static class Launching {
        public static LaunchingInfo getLaunchingInformations() {
            // Reads from the GamebaseLaunching singleton rather than from GamebaseCore, and
            // returns whatever it holds at call time.
            return GamebaseLaunching.getInstance().getLaunchingInfo();
        }
    }
}
