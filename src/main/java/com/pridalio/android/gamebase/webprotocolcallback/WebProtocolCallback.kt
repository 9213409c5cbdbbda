package com.pridalio.android.gamebase.webprotocolcallback

import android.app.Activity
import android.os.Parcel
import android.os.Parcelable
import android.webkit.WebView
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.webprotocol.WebProtocols

/**
 * A protocol answered by a function of the screen that registers it (the popup web view's
 * gamebase://showwebview). [type] tells the kind of protocol and is kept across parcelling; the
 * function is not, since it belongs to the screen object that registered it.
 */
class WebProtocolCallback(
    val type: Int,
    private val callback: ((WebView?, GamebaseException?) -> Unit)?
) : WebProtocols {

    override fun shouldHandleCustomScheme(activity: Activity?, view: WebView?, scheme: String?): Boolean {
        val function = callback ?: return false
        function(view, null)
        return true
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(type)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<WebProtocolCallback> {
            override fun createFromParcel(source: Parcel): WebProtocolCallback =
                WebProtocolCallback(source.readInt(), null)

            override fun newArray(size: Int): Array<WebProtocolCallback?> = arrayOfNulls(size)
        }
    }
}
