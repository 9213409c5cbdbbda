/*
 * Small helpers for map lookups with a default or ignoring case, for running code only outside the
 * listed test packages, and for reading the stored App ID.
 */
package com.pridalio.android.gamebase.resource

import android.content.Context
import java.util.Locale

fun <K, V> Map<out K, V>.getOrDefault(key: K, default: V): V {
    return if (this.containsKey(key)) {
        // A key that is present with a null value also yields default.
        this[key] ?: default
    } else {
        default
    }
}
fun <T> Map<out String?, T>.getIgnoringCase(key: String?): T? {
    val lowercaseKey = key?.lowercase(Locale.ROOT)

    // Keys are lowercased on both sides, so a null key matches only a null map key; the first
    // match in entry order wins.
    return entries.find { it.key?.lowercase(Locale.ROOT) == lowercaseKey }?.value
}


// 테스트 패키지가 아닐 때만 실행한다.
fun runIfNotTestPackage(context: Context, process: () -> Unit) {
    // Any exception, whether from reading the package name or from process itself, is swallowed
    // without a trace.
    try {
        val testPackageNames = listOf(
            "com.pridalio.android.gamebase.base.test",
            "com.pridalio.android.gamebase.test",
            "com.pridalio.tapdev.test",
            "com.pridalio.gbhandev.test",
        )
        val isTestPackage = testPackageNames.find { it == context.packageName }
        if (isTestPackage == null) {
            process()
        }
    } catch (_: Exception) {
    }
}

// The Gamebase App ID that initialize stored; null before it is set.
fun Context.getAppIdentifier(): String? =
    com.pridalio.android.gamebase.GamebaseSystemInfo.getInstance().appId?.takeIf { it.isNotEmpty() }
