/*
 * Static entry points for closing the in-app web view, opening an external browser, showing the
 * web view, and checking URL schemes, each routed to the core singleton's activityResultHandler.
 * Both showWebView overloads funnel into showWebViewWithPopup: the first adds GO_BACK_OR_CLOSE,
 * and the second adds a null popup configuration. closeWebView and openWebBrowser log a warning
 * and return silently on null input. showWebViewWithPopup also reports such errors through its
 * optional callback. Any method that receives a non-null activity caches it on the core before
 * delegating, while loadUrl and isUrlAllowed forward without one.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import android.webkit.WebView
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.webview.BackPressAction
import com.pridalio.android.gamebase.webview.WebViewPopupConfiguration

/**
 * Holds no instance state; every member sits in the companion object.
 */
class WebViewStaticWrapper {

    companion object {

        /**
         * 웹뷰 닫기
         *
         *
         * 주의 - activity 에 Null 데이터가 들어오는 경우 Logger.w() 를 찍어주고 바로 return 합니다.
         */
        @GamebaseCore.NeedActivityCacheError
        @JvmStatic
        fun closeWebView(activity: Activity?) {
            // Unlike the terms wrappers, a null activity stops the call here, because the activity
            // is both cached and passed to closeActiveWebView.
            if (activity == null) {
                Logger.w("GamebaseCoreWebViewStaticWrapper", "closeWebView() : activity should not be null!")
                return
            }
            GamebaseCore.getInstance().setActivity(activity)
            GamebaseCore.getInstance().activityResultHandler.closeActiveWebView(activity)
        }

        /**
         * 외부 웹브라우저 열기
         *
         * @param url      열고자하는 외부 웹브라우저 Url
         */
        @GamebaseCore.NeedActivityCacheError
        @JvmStatic
        fun openWebBrowser(activity: Activity?, url: String?) {
            // The url is checked before the activity, so when both are null only the url warning
            // is logged. No callback exists to report either case.
            if (url == null) {
                Logger.w("GamebaseCoreWebViewStaticWrapper", "openWebBrowser() : url should not be null!")
                return
            }
            if (activity == null) {
                Logger.w("GamebaseCoreWebViewStaticWrapper", "openWebBrowser() : activity should not be null!")
                return
            }
            GamebaseCore.getInstance().setActivity(activity)
            GamebaseCore.getInstance().activityResultHandler.openWebBrowser(activity, url)
        }

        /**
         * 게임베이스 자체 웹뷰 열기
         *
         *
         * 주의 - url 과 activity 에 Null 데이터가 들어오는 경우 Logger.w() 를 찍어주고 callback 으로 에러를 전달합니다.
         *
         * @param url      웹뷰에서 열 페이지 주소
         */
        @GamebaseCore.NeedActivityCacheError
        @JvmStatic
        fun showWebView(
            activity: Activity?,
            url: String?,
            configuration: GamebaseWebViewConfiguration? = null,
            callback: GamebaseCallback? = null,
            list: List<String>? = null,
            dataCallback: GamebaseDataCallback<String>? = null
        ) {
            // This overload always passes GO_BACK_OR_CLOSE, so its callers cannot choose the
            // back-press behaviour. Without @JvmOverloads, Java sees only the full six-parameter
            // signature and not the defaulted forms.
            showWebView(activity, url, configuration, BackPressAction.GO_BACK_OR_CLOSE, callback, list, dataCallback)
        }

        /**
         * 게임베이스 자체 웹뷰 열기
         *
         *
         * 주의 - url 과 activity 에 Null 데이터가 들어오는 경우 Logger.w() 를 찍어주고 callback 으로 에러를 전달합니다.
         *
         * @param url      웹뷰에서 열 페이지 주소
         */
        @GamebaseCore.NeedActivityCacheError
        @JvmStatic
        fun showWebView(
            activity: Activity?,
            url: String?,
            configuration: GamebaseWebViewConfiguration? = null,
            backPressAction: BackPressAction = BackPressAction.GO_BACK_OR_CLOSE,
            callback: GamebaseCallback? = null,
            list: List<String>? = null,
            dataCallback: GamebaseDataCallback<String>? = null
        ) {
            // The popup configuration is always null here, so only showWebViewWithPopup callers
            // can supply one.
            showWebViewWithPopup(activity, url, configuration, null, backPressAction, callback, list, dataCallback)
        }

        /**
         * 게임베이스 자체 웹뷰 열기
         *
         *
         * 주의 - url 과 activity 에 Null 데이터가 들어오는 경우 Logger.w() 를 찍어주고 callback 으로 에러를 전달합니다.
         *
         * @param url      웹뷰에서 열 페이지 주소
         */
        @GamebaseCore.NeedActivityCacheError
        @JvmStatic
        fun showWebViewWithPopup(
            activity: Activity?,
            url: String?,
            configuration: GamebaseWebViewConfiguration? = null,
            popupConfiguration: WebViewPopupConfiguration? = null,
            backPressAction: BackPressAction = BackPressAction.GO_BACK_OR_CLOSE,
            callback: GamebaseCallback? = null,
            list: List<String>? = null,
            dataCallback: GamebaseDataCallback<String>? = null
        ) {
            // A null url returns before the activity is cached, so even a valid activity is not
            // set on the core in this case.
            if (url == null) {
                Logger.w("GamebaseCoreWebViewStaticWrapper", "showWebView() : url should not be null!")
                callback?.onCallback(
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreWebViewStaticWrapper",
                        7001,
                        "showWebView() : url should not be null!",
                        IllegalArgumentException("url is null")
                    )
                )
                return
            }
            // Only when both url and activity are non-null does the call reach showWebView2. The
            // list and dataCallback are passed on unchanged, including when null.
            if (activity != null) {
                GamebaseCore.getInstance().setActivity(activity)
                GamebaseCore.getInstance().activityResultHandler.showWebView2(activity, url, configuration, popupConfiguration, backPressAction, callback, list, dataCallback)
            } else {
                // The IllegalArgumentException is attached to the reported error and never thrown,
                // so callers learn of the problem only through the callback or the log.
                Logger.w("GamebaseCoreWebViewStaticWrapper", "showWebView() : activity should not be null!")
                callback?.onCallback(
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreWebViewStaticWrapper",
                        GamebaseError.INVALID_PARAMETER,
                        "showWebView() : activity should not be null!",
                        IllegalArgumentException("activity is null")
                    )
                )
            }
        }

        @JvmStatic
        fun loadUrl(view: WebView?, url: String?) {
            // The view and url are handed to handleUserSchemeEvent unchecked, so nulls go straight
            // through to the handler.
            GamebaseCore.getInstance().activityResultHandler.handleUserSchemeEvent(view, url)
        }

        @JvmStatic
        fun isUrlAllowed(url: String?): Boolean {
            // Returns exactly what the handler's isIgnoredScheme gives for this url, with no null
            // or initialization check here.
            return GamebaseCore.getInstance().activityResultHandler.isIgnoredScheme(url)
        }
    }
}
