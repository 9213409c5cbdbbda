/*
 * Shows a rolling notice as a sized popup web view and turns the page's gamebase scheme links into
 * dismiss, never-show-today and click actions. Construction reads the session configuration,
 * starts the timeout job and computes the popup size in dp. show() registers the view with
 * SolvaLixSessionManager and opens the web view with the listener, whose URL hooks drive
 * everything after that. The web view's close callback cancels the timeout before reporting to
 * onCloseSolvaLix, while the timeout path switches to the main dispatcher before ending the
 * session.
 */
package com.pridalio.android.gamebase.solvalix.view

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Bitmap
import android.view.View
import android.webkit.WebView
import com.pridalio.android.gamebase.WebViewStaticWrapper
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.solvalix.SolvaLixConfiguration
import com.pridalio.android.gamebase.solvalix.data.SolvaLixInfo
import com.pridalio.android.gamebase.solvalix.data.SolvaLixType
import com.pridalio.android.gamebase.solvalix.util.addNextPopupTime
import com.pridalio.android.gamebase.resource.CoroutineLauncher
import com.pridalio.android.gamebase.webview.BackPressAction
import com.pridalio.android.gamebase.webview.CustomUri
import com.pridalio.android.gamebase.webview.GamebasePopupWebView
import app.util.dpToPx
import app.util.getScreenSize
import app.util.pxToDp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.solvalix.ui.SolvaLixSessionManager
import app.solvalix.ui.toOrientationName
import common.NextPopupTimeInfo
import app.solvalix.ui.SolvaLixWeb
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

class SolvaLixRollingView(
    private val activity: Activity,
    private val noticeId: Long,
    private val displayType: Int,
    private val solvaLixInfo: SolvaLixInfo,
    private val onCloseSolvaLix: (GamebaseException?) -> Unit,
) : SolvaLixView {

    companion object {
        private const val TAG = "SolvaLixRollingView"
        /**
         * Popup width in dp before screen limits apply; calculateSize converts it with dpToPx.
         */
        private const val DEFAULT_WIDTH: Int = 450
        private const val ASPECT_RATIO: Float = 1.3333334F
        /**
         * Largest fractions of the screen width and height the popup may take.
         */
        private const val WIDTH_RATIO: Float = 0.8F
        private const val HEIGHT_RATIO: Float = 0.9F
    }

    private val configuration: SolvaLixConfiguration = SolvaLixSessionManager.getConfiguration(noticeId)
    private val autoCloseByCustomScheme = configuration.isAutoCloseByCustomScheme
    private val footerHeight: Int = solvaLixInfo.footerHeight
    /**
     * Computed once during construction, in dp; resolvePosition computes it again later so
     * rotations get a fresh size.
     */
    private val size = calculateSize(activity, footerHeight)

    private val widthLazy = lazy { size.first }
    private val heightLazy = lazy { size.second }
    /**
     * Lazy so that webViewListener and timeoutJob, declared further down, are already set when
     * show() first reads it; building it eagerly here would read them before Kotlin has
     * initialized them.
     */
    private val popupConfigurationLazy = lazy {
        SolvaLixWeb.createPopupConfiguration(
            widthDp = width,
            heightDp = height,
            dimmedBackgroundColor = displayType,
            webViewListener = webViewListener,
            webviewTimeoutJob = timeoutJob,
        )
    }

    private val width get() = widthLazy.value
    private val height get() = heightLazy.value
    private val popupConfiguration get() = popupConfigurationLazy.value

    private val webViewConfiguration = SolvaLixWeb.createWebViewConfiguration()

    /**
     * The orientation is appended on first use, so it reflects the orientation at the time show()
     * runs.
     */
    private val urlLazy = lazy {
        solvaLixInfo.address + "&orientation=${activity.resources.configuration.orientation.toOrientationName()}"
    }
    private val url get() = urlLazy.value

    /**
     * Started at construction; closeNotice cancels it, and if it fires first the notice is closed
     * through the main dispatcher.
     */
    private val timeoutJob = watchTimeout(
        configuration.timeoutMs,
        "com.pridalio.android.gamebase.solvalix.view.SolvaLixRollingView",
        ::closeImageNoticesWithMainDispatcher
    )

    /**
     * Uses the session manager's current notice id to hide the registered view and end that
     * session with the given error, which may be null.
     */
    private fun closeSolvaLix(error: GamebaseException?) {
        val noticeId: Long = SolvaLixSessionManager.currentNoticeId.get()
        SolvaLixSessionManager.getView(noticeId)?.hide()

        SolvaLixSessionManager.endSession(noticeId, error)
    }

    override fun getType(): SolvaLixType {
        return SolvaLixType.ROLLING
    }

    /**
     * Hops to Dispatchers.Main so that hiding the web view and ending the session run on the main
     * thread, whichever thread the timeout fires on.
     */
    private fun closeImageNoticesWithMainDispatcher(e: GamebaseException?) {
        CoroutineLauncher.launchDefault {
            withContext(Dispatchers.Main) {
                closeSolvaLix(e)
            }
        }
    }

    override fun hide() {
        WebViewStaticWrapper.closeWebView(activity)
    }

    override fun show() {
        // Registers this view under its notice id before opening the popup web view.
        SolvaLixSessionManager.registerView(noticeId, this)
        WebViewStaticWrapper.showWebViewWithPopup(
            activity = activity,
            url = url,
            configuration = webViewConfiguration,
            popupConfiguration = popupConfiguration,
            backPressAction = BackPressAction.ALWAYS_CLOSE,
            callback = ::closeNotice,
            list = null,
            dataCallback = null,
        )
    }

    /**
     * Close callback of the web view: cancels the timeout first so it cannot close the notice a
     * second time, then passes the error or null on.
     */
    private fun closeNotice(e: GamebaseException?) {
        timeoutJob.cancel()
        onCloseSolvaLix(e)
    }

    private val webViewListener = object : GamebasePopupWebView.WebViewListener {
        override fun onPageFinished(webView: WebView?, url: String?) {}

        // Returning true keeps the web view from loading the URL; only the three gamebase schemes
        // are consumed and anything else loads normally. The id query parameter is removed before
        // the comparison, and in the click case a missing or non-numeric id becomes null.
        override fun shouldOverrideUrlLoading(webView: WebView?, url: String?): Boolean {
            Logger.d(TAG, "shouldOverrideUrlLoading($url)")
            url ?: return false
            val uri = CustomUri(url)
            val pageIdString: String? = uri.queryParameters().remove("id") as String?
            return when {
                // Dismiss hides the popup and reports the URL as handled.
                uri == CustomUri("gamebase://dismiss") -> hide().let { true }
                uri == CustomUri("gamebase://solvalix?action=nevershowtoday") -> onNeverShowToday()
                uri == CustomUri("gamebase://solvalix?action=click") -> onClickScheme(pageIdString?.toLongOrNull())
                else -> false
            }
        }

        override fun onPageStarted(webView: WebView?, url: String?, favicon: Bitmap?) {}

        override fun onOrientationChanged(webView: WebView?, orientation: Int) {
            // OkHttp's setQueryParameter replaces any existing orientation value, so repeated
            // rotations keep a single parameter.
            val reloadUrl = url.toHttpUrlOrNull()?.newBuilder()
                ?.setQueryParameter("orientation", orientation.toOrientationName())
                ?.build()
                ?.toUrl()
                .toString()
            Logger.d(TAG, "onOrientationChanged : loadUrl($reloadUrl)")
            webView?.loadUrl(reloadUrl)
        }

        // Returns a freshly computed dp size for the current orientation rather than the cached
        // one.
        override fun resolvePosition(view: View?, parentView: View?): Pair<Int, Int> {
            val (width, height) = calculateSize(activity, footerHeight)
            Logger.d(TAG, "re-calculated size: ($width, $height)")
            return Pair(width, height)
        }

        // Stores the next popup time under the rolling type and id, then hides; without a rolling
        // id nothing is stored or hidden, but the URL still counts as handled.
        private fun onNeverShowToday(): Boolean {
            val type = this@SolvaLixRollingView.getType()
            addNextPopupTime(
                type,
                NextPopupTimeInfo(
                    solvaLixInfo.rollingSolvaLixId ?: return true,
                    solvaLixInfo.nextPopupTimeMillis
                )
            )
            hide()
            return true
        }

        private fun onClickScheme(pageId: Long?): Boolean {
            Logger.d(TAG, "onClickScheme : $pageId")

            // An unknown page id or an empty scheme still returns true, so a click URL is never
            // loaded by the web view.
            val pageInfo = solvaLixInfo.pageList.find { it.solvaLixId == pageId } ?: return true
            val scheme = pageInfo.clickScheme
            if (!scheme.isNullOrEmpty()) {
                // openUrl hands the scheme to SolvaLixWeb; custom passes it with
                // autoCloseByCustomScheme and closeSolvaLix as the close callback; other click
                // types do nothing.
                when (pageInfo.clickType) {
                    "openUrl" -> {
                        SolvaLixWeb.openClickScheme(activity, scheme, TAG)
                    }
                    "custom" -> SolvaLixWeb.onNoticeClosed(
                        noticeId,
                        scheme,
                        autoCloseByCustomScheme,
                        ::closeSolvaLix
                    )
                }
            }
            return true
        }
    }

    // Fits a 3:4 image area plus the footer inside the screen limits.
    private fun calculateSize(activity: Activity, footerHeight: Int): Pair<Int, Int> {
        val screenSize = getScreenSize(activity)
        val footerHeightSize = dpToPx(footerHeight, activity).toFloat()
        val maxWidth = screenSize.x * WIDTH_RATIO
        val maxHeight = screenSize.y * HEIGHT_RATIO
        val width = dpToPx(DEFAULT_WIDTH, activity).toFloat()
        // Example in px: with DEFAULT_WIDTH as 1000 px, footer 100 px and a portrait screen of
        // 1080 by 2000, maxWidth is 864 and maxHeight 1800; width is capped to 864 and height is
        // 864 × 1.3333 + 100 ≈ 1252, which fits maxHeight, so both pass through unchanged.
        val (defaultWidth, defaultHeight) = when (activity.resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                (if (maxWidth > width) width else maxWidth).let { Pair(it, it * ASPECT_RATIO + footerHeightSize) }
            }
            else -> {
                (if (maxHeight > width) width else maxHeight).let {
                    // In landscape the default width serves as a height limit, and the image
                    // height left after the footer is widened by ASPECT_RATIO.
                    Pair((it - footerHeightSize) * ASPECT_RATIO, it)
                }
            }
        }

        val (finalWidth, finalHeight) = when (activity.resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                when {
                    // Too tall: height is pinned to maxHeight and width becomes 0.75, the inverse
                    // of ASPECT_RATIO, of the image height left after the footer.
                    defaultHeight > maxHeight -> Pair(
                        (maxHeight - footerHeightSize) * 0.75F, maxHeight)
                    else -> Pair(defaultWidth, defaultHeight)
                }
            }
            else -> {
                when {
                    // Too wide: width is pinned to maxWidth and height is rebuilt as 0.75 of it
                    // plus the footer.
                    defaultWidth > maxWidth -> Pair(maxWidth, 0.75F * maxWidth + footerHeightSize)
                    else -> Pair(defaultWidth, defaultHeight)
                }
            }
        }

        Logger.d(TAG, "screen size = (${screenSize.x}, ${screenSize.y})")
        Logger.d(TAG, "footerHeight = ($footerHeightSize)")
        Logger.d(TAG, "size = (${finalWidth.toInt()}, ${finalHeight.toInt()})")

        // Returned in dp because createPopupConfiguration takes widthDp and heightDp.
        return Pair(pxToDp(finalWidth, activity), pxToDp(finalHeight, activity))
    }
}
