/*
 * Tears down the popup as a callable object: invoke runs performDismiss, which unregisters the
 * back callback, cancels the timeout job, dismisses the dialog, detaches the WebView and hides
 * progress before passing exception to the close callback.
 */
package com.pridalio.android.gamebase.webview

import android.os.Build
import android.view.ViewManager
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.ui.GamebaseProgress
import com.pridalio.android.gamebase.WebViewStaticWrapper

@Suppress("kotlin:S100", "ktlint:standard:function-naming")
internal class DismissAction(
    private val exception: GamebaseException?,
    private val isRequested: Boolean,
    private val webView: GamebasePopupWebView
) : () -> Unit {
    fun performDismiss() {
        Logger.d("GamebasePopupWebView", "dismiss(exception=$exception, isRequested=$isRequested)")
        // ViewAttachListener skips its error-31 report while this flag is set, so the removeView
        // below is not taken as an unexpected detach.
        webView.setDismissing(true)
        // Back-invoked callbacks exist only from API 33; nulling it keeps a later dismiss from
        // unregistering it again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            webView.getBackInvokedCallback()?.let { callback ->
                webView.getDialog().onBackInvokedDispatcher.unregisterOnBackInvokedCallback(callback)
                webView.setBackInvokedCallback(null)
            }
        }
        webView.getTimeoutCheckJob().let { if (it.isActive) it.cancel() }
        webView.clearTimeoutCheckJob()
        if (webView.shouldDismissDialog(webView.getDialog())) {
            webView.getDialog().dismiss()
        }
        val parent = webView.getWebView().parent as ViewManager?
        webView.getWebView().viewTreeObserver.removeOnGlobalLayoutListener(webView.getLayoutListener())
        parent?.removeView(webView.getWebView())
        if (webView.getConfiguration().showProgressOnLoading) {
            GamebaseProgress.dismiss(webView.getProgressContext())
        }
        Logger.d("GamebasePopupWebView", "onCloseEventCallback in dismiss()")
        // The callback is cleared right after, so a later dismiss or detach finds nothing to call.
        webView.getCallback()?.onCallback(exception)
        webView.setCallback(null)
        // Only a dismissal that was not requested also closes the WebView through the wrapper.
        if (!isRequested) {
            WebViewStaticWrapper.closeWebView2(webView.getActivity())
        }
        webView.setDismissing(false)
    }

    override fun invoke() {
        performDismiss()
    }
}
