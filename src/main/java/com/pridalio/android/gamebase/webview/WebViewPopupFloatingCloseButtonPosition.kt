package com.pridalio.android.gamebase.webview

/**
 * Where the floating close button sits around the popup web view: the first word is the side of
 * the popup, the second the alignment along that side.
 */
enum class WebViewPopupFloatingCloseButtonPosition {
    TOP_LEFT,
    TOP_CENTER,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_CENTER,
    BOTTOM_RIGHT,
    LEFT_TOP,
    LEFT_CENTER,
    LEFT_BOTTOM,
    RIGHT_TOP,
    RIGHT_CENTER,
    RIGHT_BOTTOM
}
