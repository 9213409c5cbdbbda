package com.pridalio.android.gamebase

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.event.GamebaseEventHandler
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.terms.GamebaseTermsConfiguration
import com.pridalio.android.gamebase.webview.BackPressAction

/**
 * The SDK's facade for the game: each call hands on to the module or static wrapper that does
 * the work.
 */
object Gamebase {
    private const val DOMAIN = "com.pridalio.android.gamebase.Gamebase"

    private fun notInitialized(): GamebaseException =
        GamebaseError.newErrorWithAppendMessage(DOMAIN, 1, "Gamebase is not initialized. Please initialize Gamebase first.")

    @JvmStatic
    fun initialize(activity: Activity?, configuration: GamebaseConfiguration?, callback: GamebaseDataCallback<LaunchingInfo>?) =
        GamebaseCore.getInstance().initialize(activity, configuration, callback)

    @JvmStatic
    fun isInitialized(): Boolean = GamebaseCore.getInstance().isInitialized

    @JvmStatic
    fun activeApp(context: Context) = GamebaseCore.getInstance().activeApp(context)

    @JvmStatic
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
        GamebaseCore.getInstance().onActivityResult(requestCode, resultCode, data)

    @JvmStatic
    fun isDebugMode(): Boolean = GamebaseSystemInfo.getInstance().isDebugMode

    @JvmStatic
    fun setDebugMode(enable: Boolean) = GamebaseSystemInfo.getInstance().setDebugMode(enable)

    @JvmStatic
    fun getSDKVersion(): String = GamebaseSystemInfo.getInstance().sdkVersion

    @JvmStatic
    fun getDisplayLanguageCode(): String? = GamebaseSystemInfo.getInstance().displayLanguageCode

    @JvmStatic
    fun isSuccess(exception: GamebaseException?): Boolean = ErrorPredicates.isSuccess(exception)

    @JvmStatic
    fun addEventHandler(handler: GamebaseEventHandler?) = GamebaseEventHandlerManager.addEventHandler(handler)

    @JvmStatic
    fun login(activity: Activity?, providerName: String?, callback: GamebaseDataCallback<AuthToken>?) =
        AuthStaticWrapper.login(activity, providerName, null, callback)

    @JvmStatic
    fun login(activity: Activity?, credentialInfo: Map<String, Any?>?, callback: GamebaseDataCallback<AuthToken>?) =
        AuthStaticWrapper.loginWithCredentials(activity, credentialInfo, callback)

    @JvmStatic
    fun loginForLastLoggedInProvider(activity: Activity?, callback: GamebaseDataCallback<AuthToken>?) =
        AuthStaticWrapper.loginForLastLoggedInProvider(activity, null, callback)

    @JvmStatic
    fun addMapping(activity: Activity?, providerName: String?, callback: GamebaseDataCallback<AuthToken>?) =
        AuthStaticWrapper.addMapping(activity, providerName, null, callback)

    @JvmStatic
    fun addMapping(activity: Activity?, credentialInfo: Map<String, Any?>?, callback: GamebaseDataCallback<AuthToken>?) =
        AuthStaticWrapper.addMappingWithCredentials(activity, credentialInfo, callback)

    @JvmStatic
    fun addMappingForcibly(activity: Activity?, ticket: ForcingMappingTicket?, callback: GamebaseDataCallback<AuthToken>?) =
        AuthStaticWrapper.addMappingForcibly(activity, ticket, callback)

    @JvmStatic
    fun changeLogin(activity: Activity?, ticket: ForcingMappingTicket?, callback: GamebaseDataCallback<AuthToken>?) =
        AuthStaticWrapper.changeLogin(activity, ticket, callback)

    @JvmStatic
    fun removeMapping(activity: Activity?, providerName: String?, callback: GamebaseCallback?) =
        AuthStaticWrapper.removeMapping(activity, providerName, callback)

    @JvmStatic
    fun logout(activity: Activity?, callback: GamebaseCallback?) = AuthStaticWrapper.logout(activity, callback)

    @JvmStatic
    fun withdraw(activity: Activity?, callback: GamebaseCallback?) = AuthStaticWrapper.withdraw(activity, callback)

    @JvmStatic
    fun getUserID(): String? = AuthStaticWrapper.getUserID()

    @JvmStatic
    fun getAccessToken(): String? = AuthStaticWrapper.getAccessToken()

    @JvmStatic
    fun getLastLoggedInProvider(): String? = AuthStaticWrapper.getLastLoggedInProvider()

    object Purchase {
        @JvmStatic
        fun requestPurchase(activity: Activity, gamebaseProductId: String, callback: GamebaseDataCallback<PurchasableReceipt>) {
            val purchase = GamebaseCore.getInstance().purchase
                ?: return callback.onCallback(null, notInitialized())
            purchase.requestPurchase(activity, gamebaseProductId, null, callback)
        }

        @JvmStatic
        fun requestItemListPurchasable(activity: Activity, callback: GamebaseDataCallback<List<PurchasableItem>>) {
            val purchase = GamebaseCore.getInstance().purchase
                ?: return callback.onCallback(null, notInitialized())
            purchase.requestItemListPurchasable(activity, callback)
        }

        @JvmStatic
        fun requestItemListOfNotConsumed(
            activity: Activity,
            configuration: PurchasableConfiguration,
            callback: GamebaseDataCallback<List<PurchasableReceipt>>
        ) {
            val purchase = GamebaseCore.getInstance().purchase
                ?: return callback.onCallback(null, notInitialized())
            purchase.requestItemListOfNotConsumed(activity, configuration, callback)
        }
    }

    object Push {
        @JvmStatic
        fun registerPush(activity: Activity, configuration: PushConfiguration, callback: GamebaseCallback?) {
            val push = GamebaseCore.getInstance().toastPush
                ?: return callback?.onCallback(notInitialized()) ?: Unit
            push.registerPush2(activity, configuration, null, callback)
        }
    }

    object Terms {
        @JvmStatic
        fun showTermsView(
            activity: Activity?,
            configuration: GamebaseTermsConfiguration?,
            callback: GamebaseDataCallback<GamebaseDataContainer?>?
        ) = TermsStaticWrapper.showTerms(activity, configuration, callback)
    }

    object Contact {
        @JvmStatic
        fun openContact(activity: Activity?, callback: GamebaseCallback?) =
            ContactStaticWrapper.openContact(activity, null, callback)
    }

    object WebView {
        @JvmStatic
        @JvmOverloads
        fun showWebView(
            activity: Activity?,
            url: String?,
            configuration: GamebaseWebViewConfiguration? = null,
            callback: GamebaseCallback? = null,
            list: List<String>? = null,
            dataCallback: GamebaseDataCallback<String>? = null
        ) = WebViewStaticWrapper.showWebView(activity, url, configuration, BackPressAction.GO_BACK_OR_CLOSE, callback, list, dataCallback)

        @JvmStatic
        fun closeWebView(activity: Activity?) = WebViewStaticWrapper.closeWebView(activity)

        @JvmStatic
        fun openWebBrowser(activity: Activity?, url: String?) = WebViewStaticWrapper.openWebBrowser(activity, url)
    }

    object Launching {
        @JvmStatic
        fun getLaunchingInformations(): LaunchingInfo? = GamebaseLaunching.getInstance().launchingInfo
    }
}
