package com.pridalio.android.gamebase.webprotocol

import android.app.Activity
import android.os.Parcelable
import android.webkit.WebView

/**
 * A handler for a custom scheme met by a Gamebase web view. It travels to the web view screen in
 * WebViewIntent's extras, so it is Parcelable.
 */
interface WebProtocols : Parcelable {
    /**
     * @return true when the URL was handled here and the web view must not load it.
     */
    fun shouldHandleCustomScheme(activity: Activity?, view: WebView?, scheme: String?): Boolean
}
