/*
 * Fetches game notice data over a web socket and shows the notice URL in a popup web view sized to
 * the screen. openGameNotice starts a coroutine that suspends on requestGameNoticeInfo. That call
 * sends a GameNoticesRequest, and handleNoticeResponse turns the reply into either a
 * GameNoticeInfo or a GamebaseException. On success the popup is built from
 * createWebViewConfiguration and createPopupConfiguration, and both derive their size from
 * calculatePopupSize. A shared AtomicBoolean keeps a second popup from opening while one is shown,
 * and it is cleared when the popup's close callback fires.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.view.View
import android.webkit.WebView
import app.util.getDecorViewSize
import app.util.pxToDp
import auth.session.AuthSession
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.gamenotice.GameNoticeConfiguration
import com.pridalio.android.gamebase.gamenotice.data.GameNoticeInfo
import com.pridalio.android.gamebase.resource.CoroutineLauncher
import com.pridalio.android.gamebase.util.runOnUiThread
import com.pridalio.android.gamebase.webview.BackPressAction
import com.pridalio.android.gamebase.webview.GamebasePopupWebView
import com.pridalio.android.gamebase.webview.WebViewPopupConfiguration
import com.pridalio.android.gamebase.webview.WebViewPopupFloatingCloseButtonPosition
import com.pridalio.android.gamebase.websocket2.WebSocketResponse
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import notices.GameNoticesRequest

/**
 * Each instance keeps its own shown flag, so the one-popup rule holds only among calls made on the
 * same instance.
 */
class GamebaseGameNotice(
    private val mWebSocket: GamebaseWebSocket
) {
    companion object {
        private const val TAG = "GamebaseGameNotice"
    }

    /**
     * Builds a fresh configuration on every open; the same builder values are used for each notice
     * popup.
     */
    private fun createWebViewConfiguration(): GamebaseWebViewConfiguration =
        GamebaseWebViewConfiguration.newBuilder()
            .setStyle(1)                                                                // 웹뷰 스타일
            .setBackgroundColor(Color.WHITE)                                            // 웹뷰의 배경 색상
            .setNavigationBarVisible(false)                                             // 네비게이션 바 표시 여부
            .setReloadOnRotate(true)                                                    // 화면전환시 웹뷰페이지 리로드 여부
            .build()

    /**
     * The caller supplies the dimmed colour, and openGameNotice passes the notice configuration's
     * backgroundColor, which fills the screen area outside the popup.
     */
    private fun createPopupConfiguration(activity: Activity, dimmedBackgroundColor: Int): WebViewPopupConfiguration {
        // The initial size is taken from the decor view at the moment the popup is built and
        // converted from px to dp below.
        val (widthPx, heightPx) = calculatePopupSize(getDecorViewSize(activity))
        return WebViewPopupConfiguration.newBuilder()
            .setCalcRule(1)
            .setWidthDp(pxToDp(widthPx, activity))                                       // 팝업 너비 (dp)
            .setHeightDp(pxToDp(heightPx, activity))                                     // 팝업 높이 (dp)
            .setDimmedBackgroundColor(dimmedBackgroundColor)                            // 외곽 여백의 배경색 (주어진 팝업 크기에서 남은 공간)
            .enableFloatingCloseButton(true)                                            // 플로팅 닫기 버튼 사용
            .setFloatingCloseButtonImageResource(R.drawable.gamebase_community_close_button_image)      // 플로팅 버튼의 이미지
            .setFloatingCloseButtonPosition(WebViewPopupFloatingCloseButtonPosition.TOP_RIGHT)// 플로팅 버튼의 위치
            .setFloatingCloseButtonSizeDp(24)                                           // 플로팅 버튼의 크기
            .setFloatingCloseButtonOffsetDp(8)                                          // 플로팅 버튼의 여백
            .setWebViewListener(object : GamebasePopupWebView.WebViewListener {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                }

                // Returning false leaves every URL, including links clicked inside the notice, to
                // load in the same web view.
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    return false
                }

                override fun onReceivedError(view: WebView?, errorCode: Int) {
                }

                // Called to place the popup again, so a rotated or resized screen gets a size
                // recalculated from the current decor view rather than the one captured when the
                // popup was built.
                override fun resolvePosition(anchor: View?, contentView: View?): Pair<Int, Int>? {
                    // Without both views there is nothing to position, so null is returned and no
                    // new size is supplied.
                    if (anchor == null || contentView == null) {
                        return null
                    }

                    // 현재 화면 크기에 맞춰 팝업 크기를 다시 계산해 dp 단위로 반환한다.
                    val (calculatedWidthPx, calculatedHeightPx) = calculatePopupSize(getDecorViewSize(activity))
                    Logger.v(TAG, "re-calculated size: ($calculatedWidthPx, $calculatedHeightPx)")
                    return Pair(pxToDp(calculatedWidthPx, activity), pxToDp(calculatedHeightPx, activity))
                }
            })
            .build()
    }

    /**
     * 화면 방향과 가로/세로 비율에 따라 팝업 크기(px)를 계산한다.
     */
    private fun calculatePopupSize(decorViewSize: Point): Pair<Float, Float> {
        // Converting to Float keeps the ratio tests and the 0.8 scaling from using integer
        // division.
        val widthF = decorViewSize.x.toFloat()
        val heightF = decorViewSize.y.toFloat()
        // A square screen (equal width and height) falls into the portrait branch.
        val popupSizePx = if (widthF > heightF) {
            Logger.v(TAG, "Landscape mode")
            // Below a 1.85 aspect ratio the width limits the size. For example, 1920x1080 gives a
            // ratio of about 1.78, so the width is 1536 and the height is 1536 * 0.5405405, about
            // 830, which is roughly 77% of 1080.
            if (widthF / heightF < 1.85f) {
                Logger.v(TAG, "Case1. 가로모드(width가 더 길다) + 가로 비율이 짧음 : 가로 기준")
                val calculatedWidth = widthF * 0.8f
                val calculatedHeight = calculatedWidth * 0.5405405f
                Pair(calculatedWidth, calculatedHeight)
            } else {
                Logger.v(TAG, "Case2. 가로모드(width가 더 길다) + 세로 비율이 짧음 : 세로 기준")
                // For a wide screen such as 2400x1080 (ratio about 2.22), the height is 864 and
                // the width is 864 * 1.85 = 1598.4, which stays inside 2400.
                val calculatedHeight = heightF * 0.8f
                val calculatedWidth = calculatedHeight * 1.85f
                Pair(calculatedWidth, calculatedHeight)
            }
        } else {    // decorViewWidth <= decorViewHeight
            Logger.v(TAG, "Portrait mode")
            // This mirrors the landscape case. For 1080x1920 (ratio about 1.78), the height is
            // 1536 and the width is about 830. 0.5405405 is close to 1/1.85, so every branch keeps
            // the popup at a 1.85 ratio.
            if (heightF / widthF < 1.85f) {
                Logger.v(TAG, "Case3. 세로모드(height가 더 길다) + 세로 비율이 짧음 : 세로 기준")
                val calculatedHeight = heightF * 0.8f
                val calculatedWidth = calculatedHeight * 0.5405405f
                Pair(calculatedWidth, calculatedHeight)
            } else {
                Logger.v(TAG, "Case4. 세로모드(height가 더 길다) + 가로 비율이 짧음 : 가로 기준")
                // For a tall screen such as 1080x2400, the width is 864 and the height is 1598.4.
                // Scaling by the shorter limit keeps both sides within 80% of the screen.
                val calculatedWidth = widthF * 0.8f
                val calculatedHeight = calculatedWidth * 1.85f
                Pair(calculatedWidth, calculatedHeight)
            }
        }
        // Logs each popup dimension next to the screen dimension it was taken from.
        Logger.v(TAG, "Game Notice size : (${popupSizePx.first} / $widthF, ${popupSizePx.second} / $heightF)")
        return popupSizePx
    }

    /**
     * Turns the raw web socket result into one callback call. An exception passed in is forwarded
     * unchanged, and otherwise the response decides the result.
     */
    private fun handleNoticeResponse(
        funcName: String,
        callback: GamebaseDataCallback<GameNoticeInfo?>,
        session: AuthSession,
        response: WebSocketResponse?,
        exception: GamebaseException?
    ) {
        var noticeInfo: GameNoticeInfo? = null
        // A transport exception takes precedence, and the response is then not inspected at all.
        var resultException: GamebaseException? = exception

        // Exactly one of the three branches below runs when there is no incoming exception.
        if (resultException == null) {
            when {
                response == null -> {
                    Logger.w(TAG, "$funcName failed (response:null)")
                    resultException = GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseGameNotice",
                        GamebaseError.SERVER_UNKNOWN_ERROR,
                        "response is null"
                    )
                }
                // The smart cast from the null check above lets this branch read response without
                // a null check.
                response.isSuccessful -> {
                    Logger.v(TAG, "$funcName successful.")
                    // The notice arrives as a JSON string and is parsed into GameNoticeInfo. A
                    // null result is treated as a parse failure.
                    noticeInfo = ValueObject.fromJson(response.gameNotice, GameNoticeInfo::class.java)
                    // When the URL is empty, noticeInfo is still non-null, so the callback
                    // receives both the parsed info and an error. Callers must check the exception
                    // first.
                    if (noticeInfo == null) {
                        val message = "$funcName failed to parse game notice info: ${response.gameNotice}"
                        Logger.w(TAG, message)
                        resultException = GamebaseError.newErrorWithAppendMessage(
                            "com.pridalio.android.gamebase.GamebaseGameNotice", 6941, message
                        )
                    } else if (noticeInfo.url.isEmpty()) {
                        val message = "$funcName failed because gameNotice.url is empty."
                        Logger.w(TAG, message)
                        resultException = GamebaseError.newErrorWithAppendMessage(
                            "com.pridalio.android.gamebase.GamebaseGameNotice", 6941, message
                        )
                    }
                }
                else -> {
                    // A non-successful response is logged with its raw JSON and then converted
                    // into an exception by the response itself.
                    Logger.w(TAG, "$funcName failed (${response.rawJson})")
                    resultException = response.createException(
                        "com.pridalio.android.gamebase.GamebaseGameNotice", "getGameNotices"
                    )
                }
            }
        }

        // The callback runs on whichever thread the web socket callback used; openGameNotice
        // switches to the UI thread itself.
        callback.onCallback(noticeInfo, resultException)
    }

    /**
     * 게임 공지 정보를 받아 팝업 웹뷰로 표시한다.
     */
    fun openGameNotice(
        activity: Activity,
        configuration: GameNoticeConfiguration?,
        onCloseCallback: GamebaseCallback
    ) {
        // Runs as a named coroutine so the web socket round trip can be awaited without blocking
        // the caller.
        CoroutineLauncher.launchNamed("GamebaseGameNotice.openGameNotice") {
            // A null configuration is replaced by a default built one, and its backgroundColor is
            // later used as the dimmed colour.
            val noticeConfig = configuration ?: GameNoticeConfiguration.newBuilder().build()
            // Bridges the callback API into the coroutine. The continuation resumes with the info
            // and error pair that handleNoticeResponse delivers.
            val (noticeInfo, exception) = suspendCoroutine { continuation ->
                requestGameNoticeInfo(noticeConfig) { info, resultException ->
                    continuation.resume(Pair(info, resultException))
                }
            }

            // Any request or parse failure ends the flow before the flag is touched, so a failed
            // fetch never blocks later opens.
            if (exception != null) {
                Logger.w(TAG, "openGameNotice() failed : $exception")
                runOnUiThread {
                    onCloseCallback.onCallback(exception)
                }
                return@launchNamed
            }

            // compareAndSet claims the flag atomically. A concurrent second call sees true and
            // gets an error through onCloseCallback instead of a second web view.
            if (!shownFlag.compareAndSet(false, true)) {
                Logger.w(
                    TAG,
                    "Close game notice view : Gamebase Game Notice WebView is already shown. " +
                            "Try to make and show it again. The multiple web views are not allowed."
                )
                runOnUiThread {
                    onCloseCallback.onCallback(
                        GamebaseError.newErrorWithAppendMessage(
                            "com.pridalio.android.gamebase.GamebaseGameNotice",
                            6942, "Gamebase Game Notice WebView is " +
                                    "already shown. Try to make and show it again. The multiple web views are not allowed."
                        )
                    )
                }
                return@launchNamed
            }

            shownFlag.set(true)
            // The close callback below is the only place that clears the flag, so the popup must
            // report its closing for later opens to succeed.
            WebViewStaticWrapper.showWebViewWithPopup(
                activity = activity,
                url = noticeInfo?.url ?: "",
                configuration = createWebViewConfiguration(),
                popupConfiguration = createPopupConfiguration(
                    activity = activity,
                    dimmedBackgroundColor = noticeConfig.backgroundColor
                ),
                backPressAction = BackPressAction.GO_BACK_OR_CLOSE,
                callback = GamebaseCallback { exception ->
                    shownFlag.set(false)
                    // Logged at warning level even on a normal close, with the exception text when
                    // one was given.
                    Logger.w(
                        TAG,
                        "Close game notice view" + if (exception == null) " : succeeded" else " : $exception"
                    )
                    runOnUiThread {
                        onCloseCallback.onCallback(exception)
                    }
                },
                list = null,
                dataCallback = null
            )
        }
    }

    /**
     * Also public for callers who need the notice data without opening a popup. The result comes
     * through handleNoticeResponse.
     */
    fun requestGameNoticeInfo(configuration: GameNoticeConfiguration?, callback: GamebaseDataCallback<GameNoticeInfo?>) {
        val config = configuration ?: GameNoticeConfiguration.newBuilder().build()
        Logger.d(TAG, "requestGameNoticeInfo($config)")
        // Only the category names from the configuration go into the request; the background
        // colour is used only when displaying.
        val request = GameNoticesRequest(config.categoryNames)
        mWebSocket.request(request) { session, response, exception ->
            handleNoticeResponse("requestGameNoticeInfo", callback, session, response, exception)
        }
    }

    /**
     * Set when a popup is being shown and cleared in its close callback, and read across coroutine
     * and UI threads, hence atomic.
     */
    private val shownFlag = AtomicBoolean(false)
}
