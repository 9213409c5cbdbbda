/*
 * Opens the decoded "link" query value in the device browser. It always returns true, so the web
 * view never navigates to the gamebase URL itself. With no state, parcelling writes nothing and
 * CREATOR builds a fresh instance.
 */
package com.pridalio.android.gamebase.webprotocol

import android.app.Activity
import android.os.Parcel
import android.webkit.WebView
import com.pridalio.android.gamebase.WebViewStaticWrapper
import com.pridalio.android.gamebase.base.log.Logger

/**
 * gamebase://openbrowser?link=URL : opens URL (URL-encoded) in the device browser; the page stays.
 */
class OpenBrowserProtocol : WebProtocols {
    override fun shouldHandleCustomScheme(activity: Activity?, view: WebView?, scheme: String?): Boolean {
        Logger.d(TAG, "shouldHandleCustomScheme($scheme)")
        val link = queryParameterOf(scheme, "link")
        // A null activity, or a link that is absent, empty or unparsable (queryParameterOf gives
        // null), only logs a warning. The URL is still consumed.
        if (activity == null || link.isNullOrEmpty()) {
            Logger.w(TAG, "openbrowser without activity or link : $scheme")
            return true
        }
        // The link arrives already decoded by Uri.getQueryParameter, so it is passed on unchanged.
        WebViewStaticWrapper.openWebBrowser(activity, link)
        return true
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // No state: CREATOR rebuilds it with the no-argument constructor.
    }

    override fun describeContents(): Int = 0

    companion object {
        private const val TAG = "OpenBrowserProtocol"

        @JvmField
        val CREATOR = StatelessCreator({ OpenBrowserProtocol() }, { size -> arrayOfNulls<OpenBrowserProtocol>(size) })
    }
}
