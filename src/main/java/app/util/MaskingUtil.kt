/*
 * Replaces the values of fields named in a sensitive set. It checks the key itself and, for a Map
 * value, that map's top-level keys only.
 */
package app.util

import com.pridalio.android.gamebase.base.log.Logger

/**
 * Null stays null and an empty string stays empty; everything else becomes "...".
 */
private fun maskValue(value: Any?) = when (value) {
    null -> null
    is String -> if (value.isEmpty()) "" else "..."
    else -> "..."
}

private fun maskMap(map: Map<*, *>, sensitiveFieldSet: Set<String>): Map<String, Any?> =
    map.entries.associate { (k, v) ->
        k as String
        k to if (sensitiveFieldSet.contains(k)) maskValue(v) else v
    }

fun maskIfSensitive(key: String?, value: Any?, sensitiveFieldSet: Set<String>): Any? {
    return when {
        sensitiveFieldSet.contains(key) -> {
            // 민감 필드는 무조건 마스킹
            maskValue(value)
        }
        value is Map<*, *> -> {
            // Map일 때는 각 키를 확인
            try {
                // A non-String key makes the cast in maskMap throw, and the map is then returned
                // unchanged.
                maskMap(value, sensitiveFieldSet)
            } catch (e: Exception) {
                Logger.d("MaskingUtil", e.toString())
                value
            }
        }
        else -> {
            // 그 외는 그대로 반환
            value
        }
    }
}

/**
 * Example: "hello" becomes "***(len=5)".
 */
fun String?.maskByLength(): String = when (this) {
    null -> "null"
    else -> "***(len=${this.length})"
}
