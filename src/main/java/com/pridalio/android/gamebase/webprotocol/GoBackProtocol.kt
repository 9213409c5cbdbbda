package com.pridalio.android.gamebase.webprotocol

import android.app.Activity
import android.os.Parcel
import android.webkit.WebView
import com.pridalio.android.gamebase.WebViewStaticWrapper
import com.pridalio.android.gamebase.base.log.Logger

/**
 * gamebase://goback : steps back in the page history; on the first page it closes the web view.
 */
class GoBackProtocol : WebProtocols {
    override fun shouldHandleCustomScheme(activity: Activity?, view: WebView?, scheme: String?): Boolean {
        Logger.d(TAG, "shouldHandleCustomScheme($scheme)")
        if (view != null && view.canGoBack()) {
            view.goBack()
        } else if (activity != null) {
            WebViewStaticWrapper.closeWebView(activity)
        }
        return true
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // No state: CREATOR rebuilds it with the no-argument constructor.
    }

    override fun describeContents(): Int = 0

    companion object {
        private const val TAG = "GoBackProtocol"

        @JvmField
        val CREATOR = StatelessCreator({ GoBackProtocol() }, { size -> arrayOfNulls<GoBackProtocol>(size) })
    }
}
