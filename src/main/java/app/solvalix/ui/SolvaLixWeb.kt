/*
 * Supplies the pieces a SolvaLix web popup needs: a web view style, a popup layout with close and
 * timeout rules, delivery of the clicked scheme when a notice closes, and opening a clicked
 * scheme. http and https links open in a Gamebase web view, and any other scheme is started as an
 * Android intent. No state is held here; the per-notice data callback is looked up from
 * SolvaLixSessionManager by notice id.
 */
package app.solvalix.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseWebViewConfiguration
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.webview.CustomUri
import com.pridalio.android.gamebase.webview.GamebasePopupWebView
import com.pridalio.android.gamebase.webview.WebViewPopupConfiguration
import kotlinx.coroutines.Job

internal class SolvaLixWeb {
    companion object SolvaLixWebHelper {
        /**
         * Builds a transparent web view with no navigation bar or back button. It closes itself
         * when a page navigates to a custom scheme and may draw outside the safe area.
         */
        fun createWebViewConfiguration(): GamebaseWebViewConfiguration {
            return GamebaseWebViewConfiguration.newBuilder()
                .setStyle(1)
                .enableAutoCloseByCustomScheme(true)
                .setBackgroundColor(Color.TRANSPARENT)
                .setNavigationBarVisible(false)
                .setBackButtonVisible(false)
                .setRenderOutsideSafeArea(true)
                .build()
        }

        /**
         * The popup closes on an HTTP error or a touch outside and uses the caller's Job as its
         * timeout, so the caller owns that job.
         */
        fun createPopupConfiguration(
            widthDp: Int,
            heightDp: Int,
            dimmedBackgroundColor: Int,
            webViewListener: GamebasePopupWebView.WebViewListener,
            webviewTimeoutJob: Job
        ): WebViewPopupConfiguration {
            return WebViewPopupConfiguration.newBuilder()
                .setCalcRule(1)
                .setWidthDp(widthDp)
                .setHeightDp(heightDp)
                .setDimmedBackgroundColor(dimmedBackgroundColor)
                .setWebViewListener(webViewListener)
                .setCloseOnHttpError(true)
                .setCloseOnTouchOutside(true)
                .setShowProgressOnLoading(true)
                .setCustomTimeoutJob(webviewTimeoutJob)
                .build()
        }

        fun onNoticeClosed(
            noticeId: Long,
            clickScheme: String,
            isClickForClose: Boolean,
            closeSolvaLix: (GamebaseException?) -> Unit
        ) {
            // If no callback is registered for the id, the scheme is dropped. The popup is closed,
            // with no error, only when the click was meant to close it.
            val solvaLixCallback: GamebaseDataCallback<String>? =
                SolvaLixSessionManager.getDataCallback(noticeId)
            if (solvaLixCallback != null) {
                solvaLixCallback.onCallback(clickScheme, null)
            }
            if (isClickForClose) {
                closeSolvaLix(null)
            }
        }

        fun openClickScheme(activity: Activity, clickScheme: String, logTag: String) {
            val customUri = CustomUri(clickScheme)
            if (!customUri.getScheme().equals("https", ignoreCase = true)
                && !customUri.getScheme().equals("http", ignoreCase = true)
            ) {
                try {
                    // The scheme is parsed as an intent URI and forced browsable, with its
                    // component, selector and URI-grant flags cleared. It then resolves only to
                    // activities that accept browsable links and carries no URI permission grants.
                    val intent = Intent.parseUri(clickScheme, Intent.URI_INTENT_SCHEME)
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.component = null
                    intent.selector = null
                    intent.flags = intent.flags and (
                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                            or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                            or Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
                        ).inv()
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.w(logTag, "Can't start activity : $clickScheme\n${e.message}")
                }
                return
            }
            Gamebase.WebView.showWebView(
                activity,
                clickScheme,
                GamebaseWebViewConfiguration.newBuilder().build(),
                null,
                null,
                null
            )
        }
    }
}
