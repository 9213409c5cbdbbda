package com.pridalio.android.gamebase.webview

/**
 * Runs the steps that follow the WebView page finishing loading.
 */
internal suspend fun GamebasePopupWebView.onPageFinished() {
    // Cancelled first so the timeout check cannot fire after the page has loaded.
    cancelTimeoutCheck()
    hideProgress()
    showPopup()
}
