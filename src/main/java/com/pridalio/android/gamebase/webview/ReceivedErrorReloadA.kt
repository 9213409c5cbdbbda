/*
 * Reloads the WebView given at construction when invoked; a null view makes invoking do nothing.
 */
package com.pridalio.android.gamebase.webview

import android.webkit.WebView

@Suppress("kotlin:S100", "ktlint:standard:function-naming")
internal class ReceivedErrorReloadA(
    private val view: WebView?
) : () -> Unit {
    fun reloadView() {
        view?.reload()
    }

    override fun invoke() {
        reloadView()
    }
}
