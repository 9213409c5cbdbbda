package com.pridalio.android.gamebase.webprotocol

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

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
 * Creator for the protocols that carry no state: each is rebuilt with its no-argument constructor.
 */
class StatelessCreator<T : Parcelable>(
    private val factory: () -> T,
    private val arrayFactory: (Int) -> Array<T?>
) : Parcelable.Creator<T> {
    override fun createFromParcel(source: Parcel): T = factory()
    override fun newArray(size: Int): Array<T?> = arrayFactory(size)
}
