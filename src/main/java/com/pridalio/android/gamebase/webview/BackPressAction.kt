package com.pridalio.android.gamebase.webview

/**
 * What the back key does in a Gamebase web view. [value] is what WebViewIntent stores in its
 * extras and reads back through values()[value], so it equals the ordinal.
 */
enum class BackPressAction(val value: Int) {
    /** Steps back in the page history, and closes the web view on the first page. */
    GO_BACK_OR_CLOSE(0),

    /** Swallows the key; the web view stays open. */
    IGNORE(1),

    /** Closes the web view even when page history exists. */
    ALWAYS_CLOSE(2)
}
