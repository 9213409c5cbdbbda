package webviewutil

import android.net.Uri
import com.pridalio.android.gamebase.base.log.Logger

/**
 * Handles a load error of the popup web view the way the web view screen does: a failed page or
 * script of the SDK's own pages is reloaded once per report.
 */
object WebViewErrorReporter {

    private const val TAG = "WebViewErrorReporter"

    /** WebViewClient.ERROR_FAILED_SSL_HANDSHAKE */
    private const val ERROR_FAILED_SSL_HANDSHAKE = -11

    /**
     * Reloads only for URLs whose host contains "gamebase", and only for error -11 or a failed
     * .js or .css resource; other errors are only logged.
     */
    @JvmStatic
    fun report(url: String?, errorCode: Int, reload: () -> Unit) {
        Logger.d(TAG, "report($url, $errorCode)")
        if (url.isNullOrEmpty() || !url.contains("gamebase")) {
            return
        }
        try {
            val authority = Uri.parse(url).authority ?: return
            if (authority.contains("gamebase") &&
                (errorCode == ERROR_FAILED_SSL_HANDSHAKE || url.endsWith(".js") || url.endsWith(".css"))
            ) {
                Logger.w(TAG, "Failed to load '$url'.\nReload web view.")
                reload()
            }
        } catch (e: Exception) {
            Logger.w(TAG, "Exception from parsing failing URL($url) : ${e.message}")
        }
    }
}
