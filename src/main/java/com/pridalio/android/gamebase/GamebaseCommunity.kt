/*
 * Opens a community web page in a floating popup over an activity and reports to the caller when
 * the popup closes or fails to open. openCommunity claims an atomic flag so only one popup can be
 * open at a time. It then waits on requestCommunityURL, which may issue a short-term ticket for
 * the user, and then on buildCommunityURL, which adds device, SDK and caller query parameters to
 * the base URL. The popup is sized from the decor view by computeCommunitySize and shown through
 * WebViewStaticWrapper. The flag is cleared on every failure path and in the popup's close
 * callback.
 */
package com.pridalio.android.gamebase

import observer.LaunchingInfoObserver

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.view.View
import android.webkit.WebView

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo
import com.pridalio.android.gamebase.community.CommunityConfiguration
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.resource.CoroutineLauncher
import com.pridalio.android.gamebase.util.runOnUiThread
import com.pridalio.android.gamebase.webview.BackPressAction
import com.pridalio.android.gamebase.webview.GamebasePopupWebView
import com.pridalio.android.gamebase.webview.WebViewPopupConfiguration
import com.pridalio.android.gamebase.webview.WebViewPopupFloatingCloseButtonPosition

import app.util.appendQuery
import app.util.buildQuery
import app.util.encodeUrl
import app.util.getDecorViewSize
import app.util.pxToDp

import java.io.UnsupportedEncodingException
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import org.json.JSONObject

/**
 * Observes launching info and holds the base URL and the single-popup flag shared by all community
 * calls on this instance.
 */
class GamebaseCommunity(
    /**
     * Used for requesting short-term tickets.
     */
    private val mWebSocket: GamebaseWebSocket,
) : LaunchingInfoObserver() {

    /**
     * Base URL passed to buildCommunityURL; while it is null, only a forcedURL in the
     * configuration avoids the 6931 error.
     */
    private var url: String? = null

    /**
     * Set true while a community popup is being prepared or shown; compareAndSet in openCommunity
     * rejects a second open with error 6933.
     */
    private val communityShowing = AtomicBoolean(false)

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
    }

    /**
     * The caller's onCloseCallback is invoked exactly once per call on the UI thread: with an
     * error if opening fails, otherwise with the popup's close result.
     */
    fun openCommunity(
        activity: Activity,
        userId: String? = null,
        configuration: CommunityConfiguration,
        onCloseCallback: GamebaseCallback,
    ) {
        CoroutineLauncher.launchNamed("GamebaseCommunity.openCommunity") {
            // The flag is claimed atomically before the URL request, so two calls racing here
            // cannot both proceed. The rejected call returns without touching the flag, because
            // the flag belongs to the popup that is already open.
            if (!communityShowing.compareAndSet(false, true)) {
                val message =
                    "Gamebase Community WebView is already shown. Try to make and show it again. The multiple web views are not allowed."
                Logger.w(TAG, "Close community view : $message")
                runOnUiThread {
                    onCloseCallback.onCallback(GamebaseError.newErrorWithAppendMessage(ENTITY, 6933, message))
                }
                return@launchNamed
            }

            // Turns the callback-style URL request into a suspension. Every path in
            // requestCommunityURL calls its callback exactly once, so the continuation is resumed
            // once.
            val (communityURL: String?, failed: GamebaseException?) = suspendCoroutine { continuation ->
                requestCommunityURL(userId, configuration) { url, error ->
                    continuation.resume(url to error)
                }
            }

            // The flag must be released before returning, or every later openCommunity call would
            // be rejected with 6933.
            if (ErrorPredicates.isFailure(failed)) {
                communityShowing.set(false)
                Logger.w(TAG, "Close community view : $failed")
                runOnUiThread {
                    onCloseCallback.onCallback(failed)
                }
                return@launchNamed
            }

            if (communityURL.isNullOrEmpty()) {
                val error = GamebaseException(
                    ENTITY, 6931, "Community URL is empty!"
                )
                communityShowing.set(false)
                Logger.w(TAG, "Close community view : $error")
                runOnUiThread {
                    onCloseCallback.onCallback(error)
                }
                return@launchNamed
            }

            // The flag is claimed at the check above and cleared on failed URL requests, so it
            // never stays stuck at true.
            communityShowing.set(true)

            val webViewConfiguration = buildWebViewConfiguration()

            val popupConfiguration = buildPopupConfigurationFrom(activity, configuration.backgroundColor)

            WebViewStaticWrapper.showWebViewWithPopup(
                activity,
                communityURL,
                webViewConfiguration,
                popupConfiguration,
                BackPressAction.GO_BACK_OR_CLOSE,
                GamebaseCallback { error ->
                    communityShowing.set(false)
                    // Logs "succeeded" when the popup closes with a null error. The flag is
                    // cleared before the caller is notified, so the caller can reopen the popup
                    // from its callback.
                    Logger.w(TAG, "Close community view" + if (error == null) " : succeeded" else " : $error")
                    runOnUiThread {
                        onCloseCallback.onCallback(error)
                    }
                },
                null,
                null,
            )
        }
    }

    /**
     * Fixed settings for the web content: white background, no navigation bar, and a reload when
     * the device rotates.
     */
    private fun buildWebViewConfiguration(): GamebaseWebViewConfiguration {
        return GamebaseWebViewConfiguration.newBuilder()
            .setStyle(1)
            .setBackgroundColor(Color.WHITE)
            .setNavigationBarVisible(false)
            .setReloadOnRotate(true)
            .build()
    }

    /**
     * Converts the computed pixel size to dp for the popup and uses the caller's color for the
     * dimmed area behind it. A 24dp floating close button is placed at the top right with an 8dp
     * offset.
     */
    private fun buildPopupConfigurationFrom(activity: Activity, backgroundColor: Int): WebViewPopupConfiguration {
        val point = getDecorViewSize(activity)
        val (communityWidth: Float, communityHeight: Float) = computeCommunitySize(point)

        return WebViewPopupConfiguration.newBuilder()
            .setCalcRule(1)
            .setWidthDp(pxToDp(communityWidth, activity))
            .setHeightDp(pxToDp(communityHeight, activity))
            .setDimmedBackgroundColor(backgroundColor)
            .enableFloatingCloseButton(true)
            .setFloatingCloseButtonImageResource(R.drawable.gamebase_community_close_button_image)
            .setFloatingCloseButtonPosition(WebViewPopupFloatingCloseButtonPosition.TOP_RIGHT)
            .setFloatingCloseButtonSizeDp(24)
            .setFloatingCloseButtonOffsetDp(8)
            .setWebViewListener(object : GamebasePopupWebView.WebViewListener {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                }

                override fun onReceivedError(view: WebView?, errorCode: Int) {
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                }

                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    return false
                }

                // Recomputes the popup size from the current decor view, for example after a
                // rotation. It returns null when either view is missing.
                override fun resolvePosition(dimmedView: View?, containerView: View?): Pair<Int, Int>? {
                    return if (dimmedView != null && containerView != null) {
                        // Re-calculate community view size.
                        val point = getDecorViewSize(activity)
                        val (communityWidth: Float, communityHeight: Float) = computeCommunitySize(point)
                        Logger.v(TAG, "re-calculated size: ($communityWidth, $communityHeight)")
                        Pair(pxToDp(communityWidth, activity), pxToDp(communityHeight, activity))
                    } else {
                        null
                    }
                }
            })
            .build()
    }

    /**
     * Returns a size that keeps a fixed 1.85 aspect along the longer axis and fills 80% of one
     * side. Example 1920x1080: the ratio 1.78 is below 1.85, so the width is 1536 and the height
     * is 830.3. Example 2400x1080: the ratio 2.22 goes to the else branch, so the height is 864
     * and the width is 1598.4.
     */
    private fun computeCommunitySize(point: Point): Pair<Float, Float> {
        val width = point.x.toFloat()
        val height = point.y.toFloat()

        val size: Pair<Float, Float>
        if (width > height) {
            Logger.v(TAG, "Landscape mode")
            if (width / height < 1.85f) {
                Logger.v(
                    TAG,
                    "Case1. 가로모드(width가 더 길다) + 가로 비율이 짧음 : 가로 기준"
                )
                val communityWidth = width * 0.8f
                val communityHeight =
                    communityWidth * 0.5405405f
                size = Pair(communityWidth, communityHeight)
            } else {
                Logger.v(
                    TAG,
                    "Case2. 가로모드(width가 더 길다) + 세로 비율이 짧음 : 세로 기준"
                )
                val communityHeight = height * 0.8f
                val communityWidth = communityHeight * 1.85f
                size = Pair(communityWidth, communityHeight)
            }
        } else {
            // Equal width and height also land here. For example, 1000x1000 gives a height of 800
            // and a width of about 432.4.
            Logger.v(TAG, "Portrait mode")
            if (height / width < 1.85f) {
                Logger.v(
                    TAG,
                    "Case3. 세로모드(height가 더 길다) + 세로 비율이 짧음 : 세로 기준"
                )
                val communityHeight = height * 0.8f
                val communityWidth =
                    communityHeight * 0.5405405f
                size = Pair(communityWidth, communityHeight)
            } else {
                Logger.v(
                    TAG,
                    "Case4. 세로모드(height가 더 길다) + 가로 비율이 짧음 : 가로 기준"
                )
                // Example 1080x2400: the ratio 2.22 gives a width of 864 and a height of 1598.4.
                val communityWidth = width * 0.8f
                val communityHeight = communityWidth * 1.85f
                size = Pair(communityWidth, communityHeight)
            }
        }
        Logger.v(TAG, "Community size : (${size.first} / $width, ${size.second} / $height)")
        return Pair(size.first, size.second)
    }

    /**
     * The callback gets either a URL or an error, never both. The ticket-failure and built-URL
     * paths deliver it on the UI thread; the forcedURL and empty-base-URL paths call it from the
     * current context.
     */
    fun requestCommunityURL(
        userId: String? = null,
        configuration: CommunityConfiguration,
        callback: GamebaseDataCallback<String?>,
    ) {
        Logger.d(TAG, "requestCommunityURL($configuration)")

        CoroutineLauncher.launchNamed("GamebaseCommunity.requestCommunityURL") {
            val forcedURL = configuration.forcedURL
            // A forced URL is returned as it is, with no ticket and no query parameters added.
            if (forcedURL.isNullOrEmpty().not()) {
                callback.onCallback(configuration.forcedURL, null)
                return@launchNamed
            }

            val params = HashMap<String, String>()

            // A ticket is requested only for a non-empty userId; anonymous calls get a URL without
            // ticket, purpose or userId.
            if (!userId.isNullOrEmpty()) {
                // get ticket
                val ticketRequestInfo = ShortTermsTicketRequestInfo(
                    userId,
                    "OpenCommunity",
                    10,
                )
                val (ticket: String?, failed: GamebaseException?) = issueWithInfo(mWebSocket, ticketRequestInfo)

                // The ticket failure is wrapped in error 6932, keeping the original exception as
                // its cause argument.
                if (ErrorPredicates.isFailure(failed)) {
                    Logger.d(TAG, "Community URL error : $failed")
                    runOnUiThread {
                        callback.onCallback(
                            null,
                            GamebaseError.newError(ENTITY, 6932, failed)
                        )
                    }
                    return@launchNamed
                }

                // This assumes that a result that is not a failure carries a ticket; a null ticket
                // here throws a NullPointerException inside the coroutine.
                params["ticket"] = ticket!!
                params["purpose"] = "OpenCommunity"
                params["userId"] = userId
            }

            // The result is passed through unchanged, so the thread it arrives on depends on which
            // path buildCommunityURL takes.
            buildCommunityURL(url, configuration, params) { communityURL, error ->
                callback.onCallback(communityURL, error)
            }
        }
    }

    private fun buildCommunityURL(
        baseUrl: String?,
        configuration: CommunityConfiguration,
        additionalParams: Map<String, String>,
        callback: GamebaseDataCallback<String?>,
    ) {
        // additionalURL is joined to the base only when the base exists. A null base gives a null
        // url no matter what additionalURL is, which leads to error 6931.
        val url = configuration.additionalURL?.let { baseUrl?.plus(it) } ?: baseUrl
        if (url.isNullOrEmpty()) {
            val errorMessage = "LaunchingInfo is null or the 'Community URL' is not set on Gamebase console."
            Logger.w(TAG, "Community URL error : $errorMessage")
            callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(
                ENTITY, 6931, errorMessage))
            return
        }

        CoroutineLauncher.launchNamed("GamebaseCommunity.requestCommunityURLInternal") {
            val params = buildRequestParams(GamebaseSystemInfo.getInstance(), configuration)
            // The order of the puts sets precedence: the ticket, purpose and userId entries
            // replace system entries with the same key. The configuration's additionalParameters
            // come last and win over both.
            params.putAll(additionalParams)

            // Community URL 용 Override Parameters 추가
            params.putAll(configuration.additionalParameters
                .filterKeys { k -> k.isNotEmpty() }
                .map { (k, v) -> k.encodeUrl() to v.encodeUrl() })

            val query = buildQuery(params)
            val requestURL = url.appendQuery(query)
            // The short-term ticket is left out of the log.
            val loggableURL = url.appendQuery(buildQuery(HashMap(params).apply { remove("ticket") }))
            Logger.d(TAG, "Community URL : $loggableURL")

            // URL GET (Request) 길이 추적
            if (requestURL.length > 7446) {
                // Reporting is only a record: the long URL is still returned to the caller
                // unchanged.
                reportEvent("GamebaseCommunity.requestCommunityURLInternal", "Request URL is too long.", null, JSONObject().put("URL", requestURL).put("length", requestURL.length))
            }

            runOnUiThread {
                callback.onCallback(requestURL, null)
            }
        }
    }

    /**
     * storeCode is added only when it is non-null; the other system fields are always present.
     * extraData is added only when non-empty, serialized to JSON and then URL-encoded.
     */
    @Throws(UnsupportedEncodingException::class)
    private fun buildRequestParams(info: GamebaseSystemInfo, configuration: CommunityConfiguration?): HashMap<String, String> {
        val params = HashMap<String, String>()
        val storeCode = info.storeCode
        if (storeCode != null) {
            params["storeCode"] = storeCode.encodeUrl()
        }
        params["clientVersion"] = info.appVersion.toString().encodeUrl()
        params["sdkVersion"] = info.sdkVersion.encodeUrl()
        params["deviceModel"] = info.deviceModel.toString().encodeUrl()
        params["osVersion"] = info.osVersion.encodeUrl()
        params["deviceCountryCode"] = info.countryCodeOfDevice.encodeUrl()
        params["usimCountryCode"] = info.countryCodeOfUSIM.encodeUrl()
        params["osCode"] = GamebaseSystemInfo.getInstance().osCodeForGamebaseServer.encodeUrl()

        val extraData = configuration?.extraData
        if (extraData.isNullOrEmpty().not()) {
            // Convert configuration.extraData to JSON string
            val json = JsonUtil.toJson(configuration!!.extraData)
            params["extraData"] = json.encodeUrl()
        }
        return params
    }

    companion object {
        /**
         * Used as the error domain for codes 6931 (no URL), 6932 (ticket failure) and 6933 (popup
         * already shown).
         */
        private const val ENTITY = "com.pridalio.android.gamebase.GamebaseCommunity"

        private const val TAG = "GamebaseCommunity"
    }
}
