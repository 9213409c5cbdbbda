/*
 * Small string helpers that build URL query strings and append them to URLs.
 */
package app.util

import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder

internal fun String.appendQuery(query: String?): String {
  var url: String = this
  val processedQuery: String
  // Strips a single leading "&", so output from buildQuery can be passed in directly.
  processedQuery = if (query != null && query.isNotEmpty() && query.startsWith("&")) query.substring(
    1
  ) else query ?: ""

  var firstQuery: Boolean
  try {
    val uri = URI(url)
    val fullQuery = uri.query
    // When URI parsing throws, the fallback below decides by whether any "?" is present.
    firstQuery = fullQuery == null || fullQuery.isEmpty()
  } catch (e: Exception) {
    firstQuery = !url.contains("?")
  }

  if (processedQuery.isEmpty()) {
    return url
  }

  // Example: "/p".appendQuery("&a=1") gives "/p?a=1", while "/p?x=2".appendQuery("a=1") gives
  // "/p?x=2&a=1".
  if (firstQuery) {
    url += "?$processedQuery"
  } else {
    url += "&$processedQuery"
  }
  return url
}

internal fun buildQuery(map: Map<String, String>?): String {
  if (map == null || map.isEmpty()) return ""

  // Keys and values are not encoded; example: {a=1, b=2} gives "&a=1&b=2", in map iteration order.
  return map.map { "&${it.key}=${it.value}" }.reduce { sum, map -> sum + map }
}

// Encodes only when the string is not already URL-encoded.
internal fun String.encodeUrl(urlEncoding: String = "utf-8"): String {
  // Example: "a b" decodes to itself, so it becomes "a+b"; "a%20b" decodes differently and is
  // returned as is. A bad escape that makes decode throw counts as unencoded.
  if (this == try { URLDecoder.decode(this, urlEncoding) } catch (e: IllegalArgumentException) { this }) {
    return try {
      URLEncoder.encode(this, urlEncoding)
    } catch (e: Exception) {
      this
    }
  }
  return this
}
