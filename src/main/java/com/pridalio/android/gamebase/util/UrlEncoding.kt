package com.pridalio.android.gamebase.util

import java.net.URLDecoder
import java.net.URLEncoder

/**
 * UTF-8 URL encoding of query values. A value that cannot be decoded (a stray "%") is returned
 * as given.
 */
object UrlEncoding {
    @JvmStatic
    fun decode(value: String): String = try {
        URLDecoder.decode(value, "UTF-8")
    } catch (e: Exception) {
        value
    }

    @JvmStatic
    fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")
}
