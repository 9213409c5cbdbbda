/*
 * Reads string and boolean entries from the app's manifest meta-data bundle. readManifestValue
 * returns a new ResourceValue of the requested kind, or ResourceValue.NoResource.EMPTY when the
 * key is absent or reading fails. The typed getters turn that result into a value-and-error pair,
 * falling back to the caller's default. With logErrors false, warnings and stack traces are
 * suppressed but results are unchanged.
 */
package com.pridalio.android.gamebase.base.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle

import app.util.getApplicationInfoCompat

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger

// Builds the warning message for a missing manifest entry
private val errorLog: (String) -> String = { key ->
    "'$key' is not found in AndroidManifest.xml."
}

private fun getMetaData(context: Context): Bundle {
    return context.packageManager.getApplicationInfoCompat(
        context.packageName,
        PackageManager.GET_META_DATA
    ).metaData
}

/**
 * Any exception thrown while fetching or reading the bundle is caught and reported as EMPTY, so
 * callers never receive it.
 */
fun readManifestValue(context: Context, res: ResourceValue, logErrors: Boolean = true): ResourceValue {
    val name = res.name
    try {
        val metaData = getMetaData(context)
        if (!metaData.containsKey(name)) {
            logWarning(name, logErrors)
            return ResourceValue.NoResource.EMPTY
        }
        // A key holding a non-string value yields "" here because Bundle.getString returns null; a
        // boolean read of a non-boolean value yields false.
        val value = when (res) {
            is ResourceValue.StringResource -> ResourceValue.StringResource(name, metaData.getString(name) ?: "")
            is ResourceValue.BooleanResource -> ResourceValue.BooleanResource(name, metaData.getBoolean(name))
            else -> {
                // Reached only for NoResource input, which is handed back unchanged.
                logWarning(name, logErrors)
                res
            }
        }
        return value
    } catch (e: Exception) {
        if (logErrors) {
            e.printStackTrace()
        }
        logWarning(name, logErrors)
        return ResourceValue.NoResource.EMPTY
    }
}

/**
 * Blank counts as missing: a key mapped to "  " returns (defaultValue, INVALID_PARAMETER error),
 * and so does a non-string value coerced to "" above.
 */
fun getManifestString(context: Context, key: String, defaultValue: String?, logErrors: Boolean = true): Pair<String?, GamebaseException?> {
    val value = (readManifestValue(context, ResourceValue.StringResource(key), logErrors) as? ResourceValue.StringResource)?.value
    if (value.isNullOrBlank()) {
        logWarning(key, logErrors)
        return defaultValue to GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.base.util.ManifestUtility", GamebaseError.INVALID_PARAMETER, errorLog(key))
    }
    return value to null
}

/**
 * Only a BooleanResource result counts as found; EMPTY yields defaultValue with an
 * INVALID_PARAMETER error.
 */
fun getManifestBoolean(context: Context, key: String, defaultValue: Boolean, logErrors: Boolean = true): Pair<Boolean, GamebaseException?> {
    val value = readManifestValue(context, ResourceValue.BooleanResource(key), logErrors)
    if (value is ResourceValue.BooleanResource) {
        return value.value to null
    }
    logWarning(key, logErrors)
    return defaultValue to GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.base.util.ManifestUtility", GamebaseError.INVALID_PARAMETER, errorLog(key))
}

private fun logWarning(key: String, logErrors: Boolean) {
    if (logErrors) {
        Logger.w("ManifestUtility", errorLog(key))
    }
}
