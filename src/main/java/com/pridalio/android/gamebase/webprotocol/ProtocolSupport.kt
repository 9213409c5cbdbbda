package com.pridalio.android.gamebase.webprotocol

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.pridalio.android.gamebase.base.log.Logger

/**
 * Reads one query parameter of a custom scheme URL, decoded; null when absent or unparsable.
 */
internal fun queryParameterOf(url: String?, name: String): String? {
    if (url.isNullOrEmpty()) return null
    return try {
        Uri.parse(url).getQueryParameter(name)
    } catch (e: Exception) {
        null
    }
}

/**
 * Hands a URL that the web view must not load to the app that owns its scheme. The intent may not
 * name a component or grant access to this app's content URIs.
 */
internal fun startSchemeActivity(activity: Activity, url: String, tag: String): Boolean {
    return try {
        val intent = if (url.startsWith("intent:", ignoreCase = true)) {
            Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
        } else {
            Intent(Intent.ACTION_VIEW, Uri.parse(url))
        }
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.component = null
        intent.selector = null
        intent.flags = intent.flags and (
            Intent.FLAG_GRANT_READ_URI_PERMISSION
                or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                or Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
            ).inv()
        activity.startActivity(intent)
        true
    } catch (e: Exception) {
        Logger.w(tag, "Can't start activity : $url\n${e.message}")
        false
    }
}

/**
 * Creator for the protocols that carry no state: each is rebuilt with its no-argument constructor.
 */
class StatelessCreator<T : Parcelable>(
    private val factory: () -> T,
    private val arrayFactory: (Int) -> Array<T?>
) : Parcelable.Creator<T> {
    override fun createFromParcel(source: Parcel): T = factory()
    override fun newArray(size: Int): Array<T?> = arrayFactory(size)
}
