/*
 * Reloads the WebView assigned to view when invoked; while view is still null, invoking does
 * nothing.
 */
package com.pridalio.android.gamebase.webview

import android.webkit.WebView

@Suppress("kotlin:S100", "ktlint:standard:function-naming")
internal class ReceivedErrorReloadB : () -> Unit {
    var view: WebView? = null

    fun reloadView() {
        view?.reload()
    }

    override fun invoke() {
        reloadView()
    }
}
