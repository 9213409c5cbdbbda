/*
 * Applies the chosen BackPressAction to a back press: IGNORE only logs, GO_BACK_OR_CLOSE hands the
 * WebView to goBackOrClose, and ALWAYS_CLOSE dismisses the popup passing no exception.
 */
package com.pridalio.android.gamebase.webview

import android.webkit.WebView
import com.pridalio.android.gamebase.base.log.Logger

/**
 * Runs the action chosen for a back-button press.
 */
internal suspend fun GamebasePopupWebView.onBackPressed(
    backKeyAction: BackPressAction,
    webview: WebView,
) {
    when (backKeyAction) {
        BackPressAction.IGNORE -> {
            Logger.d("GamebasePopupWebView", "onBackPressed() -> ignore Back Key")
        }
        BackPressAction.GO_BACK_OR_CLOSE -> {
            goBackOrClose(webview)
        }
        BackPressAction.ALWAYS_CLOSE -> {
            Logger.d("GamebasePopupWebView", "onBackPressed() -> dismiss()")
            dismiss(null)
        }
    }
}
