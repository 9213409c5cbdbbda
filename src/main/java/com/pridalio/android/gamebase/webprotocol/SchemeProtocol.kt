package com.pridalio.android.gamebase.webprotocol

import android.app.Activity
import android.os.Parcel
import android.webkit.WebView
import app.solvalix.ui.SolvaLixWeb

import com.pridalio.android.gamebase.base.log.Logger

/**
 * The schemes that launching lists as ignored (tel:, market:, intent:, ...): the web view does not
 * load them; they are handed to the app that owns the scheme.
 */
open class SchemeProtocol : WebProtocols {
    override fun shouldHandleCustomScheme(activity: Activity?, view: WebView?, scheme: String?): Boolean {
        Logger.d(TAG, "shouldHandleCustomScheme($scheme)")
        if (activity == null || scheme.isNullOrEmpty()) {
            return true
        }
        SolvaLixWeb.openClickScheme(activity, scheme, TAG)
        return true
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // No state: CREATOR rebuilds it with the no-argument constructor.
    }

    override fun describeContents(): Int = 0

    companion object {
        private const val TAG = "SchemeProtocol"

        @JvmField
        val CREATOR = StatelessCreator({ SchemeProtocol() }, { size -> arrayOfNulls<SchemeProtocol>(size) })
    }
}
