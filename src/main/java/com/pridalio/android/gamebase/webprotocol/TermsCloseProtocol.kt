package com.pridalio.android.gamebase.webprotocol

import android.app.Activity
import android.os.Parcel
import android.webkit.WebView
import com.pridalio.android.gamebase.WebViewStaticWrapper
import com.pridalio.android.gamebase.base.log.Logger

/**
 * gamebase://termsclose : the terms page is done; the web view that shows it is closed. The
 * terms result itself reaches GamebaseTerms through the scheme list of its web view.
 */
class TermsCloseProtocol : WebProtocols {
    override fun shouldHandleCustomScheme(activity: Activity?, view: WebView?, scheme: String?): Boolean {
        Logger.d(TAG, "shouldHandleCustomScheme($scheme)")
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
        private const val TAG = "TermsCloseProtocol"

        @JvmField
        val CREATOR = StatelessCreator({ TermsCloseProtocol() }, { size -> arrayOfNulls<TermsCloseProtocol>(size) })
    }
}
