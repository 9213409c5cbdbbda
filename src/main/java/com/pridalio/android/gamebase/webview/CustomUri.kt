package com.pridalio.android.gamebase.webview

import java.net.URLDecoder

/**
 * A URL taken apart the way custom schemes need it ("gamebase://solvalix?action=click&id=3"):
 * scheme and host compared without case, path as given, and the query as a mutable map of decoded
 * names to decoded values. Two CustomUris are equal when scheme, host, path and the remaining
 * query entries are equal, so a caller can remove the entries it reads (queryParameters().remove("id")) and
 * compare the rest with a fixed scheme.
 */
class CustomUri(uriString: String) {

    private val scheme: String
    private val host: String
    private val path: String
    private val query: MutableMap<String, Any?> = LinkedHashMap()

    init {
        var rest = uriString.trim()
        val schemeEnd = rest.indexOf(':')
        scheme = if (schemeEnd > 0) rest.substring(0, schemeEnd).lowercase() else ""
        rest = if (schemeEnd > 0) rest.substring(schemeEnd + 1) else rest
        val fragmentStart = rest.indexOf('#')
        if (fragmentStart >= 0) {
            rest = rest.substring(0, fragmentStart)
        }
        val queryStart = rest.indexOf('?')
        val queryString = if (queryStart >= 0) rest.substring(queryStart + 1) else ""
        rest = if (queryStart >= 0) rest.substring(0, queryStart) else rest
        if (rest.startsWith("//")) {
            rest = rest.substring(2)
            val pathStart = rest.indexOf('/')
            host = (if (pathStart >= 0) rest.substring(0, pathStart) else rest).lowercase()
            path = if (pathStart >= 0) rest.substring(pathStart) else ""
        } else {
            host = ""
            path = rest
        }
        queryString.split('&').filter { it.isNotEmpty() }.forEach { pair ->
            val eq = pair.indexOf('=')
            val name = decode(if (eq >= 0) pair.substring(0, eq) else pair)
            val value = if (eq >= 0) decode(pair.substring(eq + 1)) else ""
            query[name] = value
        }
    }

    fun getScheme(): String = scheme

    fun getHost(): String = host

    fun getPath(): String = path

    /** The query entries, name to value; changes to the map change this uri's equality. */
    fun queryParameters(): MutableMap<String, Any?> = query

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CustomUri) return false
        return scheme == other.scheme && host == other.host &&
            path.trimEnd('/') == other.path.trimEnd('/') && query == other.query
    }

    override fun hashCode(): Int {
        var result = scheme.hashCode()
        result = 31 * result + host.hashCode()
        result = 31 * result + path.trimEnd('/').hashCode()
        result = 31 * result + query.hashCode()
        return result
    }

    override fun toString(): String {
        val q = if (query.isEmpty()) "" else "?" + query.entries.joinToString("&") { "${it.key}=${it.value}" }
        return "$scheme://$host$path$q"
    }

    private companion object {
        fun decode(text: String): String = try {
            URLDecoder.decode(text, "utf-8")
        } catch (e: Exception) {
            text
        }
    }
}
