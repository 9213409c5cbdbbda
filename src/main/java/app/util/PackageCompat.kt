/*
 * Wraps PackageManager lookups so API 33 (TIRAMISU) and later use the typed flag objects, with the
 * int widened to long, and older versions use the int-flag overloads.
 */
package app.util

import android.content.ComponentName
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.content.res.Resources
import android.os.Build

/**
 * flags defaults to 0, so no extra application info is requested.
 */
fun PackageManager.getApplicationInfoCompat(
    packageName: String,
    flags: Int = 0
): ApplicationInfo {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(flags.toLong()))
    } else {
        getApplicationInfo(packageName, flags)
    }
}

/**
 * Delegates directly to Resources.getColor with the given theme, which may be null.
 */
fun Resources.getColorCompat(colorId: Int, theme: Resources.Theme?): Int {
    return getColor(colorId, theme)
}

fun PackageManager.getProviderInfoCompat(componentName: ComponentName, flags: Int): ProviderInfo {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getProviderInfo(componentName, PackageManager.ComponentInfoFlags.of(flags.toLong()))
    } else {
        getProviderInfo(componentName, flags)
    }
}

/**
 * Deprecation is suppressed for the int overload used below API 33.
 */
@Suppress("DEPRECATION")
fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int): PackageInfo {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
    } else {
        getPackageInfo(packageName, flags)
    }
}
