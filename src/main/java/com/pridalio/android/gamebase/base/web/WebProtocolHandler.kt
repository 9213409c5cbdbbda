package com.pridalio.android.gamebase.base.web

import android.app.Activity
import android.os.Parcel
import android.os.Parcelable
import android.webkit.WebView
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.webprotocol.WebProtocols
import java.util.Locale

/**
 * Routes a custom scheme URL to the protocol registered for it. A protocol is registered under a
 * scheme and a host ("gamebase", "dismiss" for gamebase://dismiss); an empty host registers it for
 * every URL of that scheme ("onestore", ""). The scheme-and-host entry is tried first, then the
 * scheme-only one. A URL that matches neither is left to the web view.
 */
class WebProtocolHandler() : WebProtocols {

    private val protocols = LinkedHashMap<String, WebProtocols>()

    private constructor(source: Parcel) : this() {
        val count = source.readInt()
        repeat(count) {
            val key = source.readString() ?: ""
            val protocol: WebProtocols? = source.readParcelable(WebProtocolHandler::class.java.classLoader)
            if (protocol != null) {
                protocols[key] = protocol
            }
        }
    }

    fun setProtocol(scheme: String, host: String, protocol: WebProtocols) {
        synchronized(protocols) {
            protocols[keyOf(scheme, host)] = protocol
        }
    }

    fun getProtocol(url: String?): WebProtocols? {
        if (url.isNullOrEmpty()) return null
        val schemeEnd = url.indexOf(':')
        if (schemeEnd <= 0) return null
        val scheme = url.substring(0, schemeEnd)
        var rest = url.substring(schemeEnd + 1)
        if (rest.startsWith("//")) rest = rest.substring(2)
        val hostEnd = rest.indexOfFirst { it == '/' || it == '?' || it == '#' }
        val host = if (hostEnd >= 0) rest.substring(0, hostEnd) else rest
        synchronized(protocols) {
            return protocols[keyOf(scheme, host)] ?: protocols[keyOf(scheme, "")]
        }
    }

    override fun shouldHandleCustomScheme(activity: Activity?, view: WebView?, scheme: String?): Boolean {
        val protocol = getProtocol(scheme) ?: return false
        Logger.d(TAG, "handle custom scheme($scheme) with ${protocol.javaClass.simpleName}")
        return protocol.shouldHandleCustomScheme(activity, view, scheme)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        synchronized(protocols) {
            dest.writeInt(protocols.size)
            for ((key, protocol) in protocols) {
                dest.writeString(key)
                dest.writeParcelable(protocol, flags)
            }
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        private const val TAG = "WebProtocolHandler"

        private fun keyOf(scheme: String, host: String): String =
            scheme.lowercase(Locale.ROOT) + "://" + host.lowercase(Locale.ROOT)

        @JvmField
        val CREATOR = object : Parcelable.Creator<WebProtocolHandler> {
            override fun createFromParcel(source: Parcel): WebProtocolHandler = WebProtocolHandler(source)
            override fun newArray(size: Int): Array<WebProtocolHandler?> = arrayOfNulls(size)
        }
    }
}
