package com.pridalio.android.gamebase.webview

import android.view.View
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.log.Logger

/**
 * Listens for the view being detached from the window.
 *
 * When the view is detached while the popup is not being dismissed and the Activity has been
 * destroyed, this listener reports error code 31 through the close callback and clears it.
 */
internal class ViewAttachListener(
    private val webView: GamebasePopupWebView,
) : View.OnAttachStateChangeListener {

    override fun onViewAttachedToWindow(v: View) {
        // no-op
    }

    override fun onViewDetachedFromWindow(v: View) {
        Logger.d("GamebasePopupWebView", "onViewDetachedFromWindow")
        // Skipped while dismissing, because DismissAction reports through the callback itself. It
        // fires only once the Activity is destroyed.
        if (!webView.isDismissing() && webView.getActivity().isDestroyed) {
            Logger.d("GamebasePopupWebView", "call closeEventCallback() in onViewDetachedFromWindow")
            webView.getCallback()?.onCallback(
                GamebaseError.newError(
                    "com.pridalio.android.gamebase.webview.GamebasePopupWebView",
                    31
                )
            )
            // Cleared so that a later dismissal cannot call the close callback a second time.
            webView.setCallback(null)
        }
    }
}
