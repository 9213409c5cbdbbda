/*
 * Closes the web view on the given activity and reports the URL as handled, so the web view never
 * loads it. It holds no state, so parcelling writes nothing. Subclasses inherit this handling
 * unchanged.
 */
package com.pridalio.android.gamebase.webprotocol

import android.app.Activity
import android.os.Parcel
import android.webkit.WebView
import com.pridalio.android.gamebase.WebViewStaticWrapper
import com.pridalio.android.gamebase.base.log.Logger

/**
 * gamebase://dismiss : closes the web view that shows the page.
 */
open class DismissProtocol : WebProtocols {
    override fun shouldHandleCustomScheme(activity: Activity?, view: WebView?, scheme: String?): Boolean {
        Logger.d(TAG, "shouldHandleCustomScheme($scheme)")
        // With no activity there is nothing to close, yet true is still returned so the URL is not
        // loaded.
        if (activity == null) {
            return true
        }
        WebViewStaticWrapper.closeWebView(activity)
        return true
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // No state: CREATOR rebuilds it with the no-argument constructor.
    }

    override fun describeContents(): Int = 0

    companion object {
        private const val TAG = "DismissProtocol"

        @JvmField
        val CREATOR = StatelessCreator({ DismissProtocol() }, { size -> arrayOfNulls<DismissProtocol>(size) })
    }
}
