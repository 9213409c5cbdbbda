/*
 * Reads string and boolean values from the app's resources by name. readResource first resolves
 * the name and its ResourceValue type ("string" or "bool") to an id. It then fetches the value
 * through the private lookup lambdas. The typed getters convert the outcome into a value-and-error
 * pair, using the caller's default as the fallback. Messages and stack traces are printed only
 * when logErrors is true.
 */
package com.pridalio.android.gamebase.base.util

import android.content.Context
import android.content.res.Resources

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.resource.ResourceIdResolver

private val resourceIdLookup: (Context, String, String) -> Int = { context, name, type ->
    ResourceIdResolver.find(context, name, type)
}

private val stringLookup: (Context, Int) -> String = { context, id ->
    context.resources.getString(id)
}

private val booleanLookup: (Context, Int) -> Boolean = { context, id ->
    context.resources.getBoolean(id)
}

// Builds the warning message for a missing resource
private val errorLog: (String) -> String = { key ->
    "'$key' is not found in resources."
}

fun readResource(context: Context, res: ResourceValue, logErrors: Boolean = true): ResourceValue {
    val name = res.name
    // An id of 0 means the name was not resolved, so EMPTY is returned without touching Resources.
    val id = resourceIdLookup(context, name, res.type)
    if (id == 0) {
        logWarning(name, logErrors)
        return ResourceValue.NoResource.EMPTY
    }
    // Only Resources.NotFoundException is caught here; any other exception from the lookups
    // propagates to the caller.
    try {
        val value = when (res) {
            is ResourceValue.StringResource -> ResourceValue.StringResource(name, stringLookup(context, id))
            is ResourceValue.BooleanResource -> ResourceValue.BooleanResource(name, booleanLookup(context, id))
            else -> {
                // Reached only for NoResource input, which is returned unchanged.
                logWarning(name, logErrors)
                res
            }
        }
        return value
    } catch (nf: Resources.NotFoundException) {
        if (logErrors) {
            nf.printStackTrace()
        }
        logWarning(name, logErrors)
        return ResourceValue.NoResource.EMPTY
    }
}

/**
 * A resolved but blank string, e.g. "" or "  ", is treated like a missing one and yields
 * (defaultValue, INVALID_PARAMETER error).
 */
fun getResourceString(context: Context, key: String, defaultValue: String?, logErrors: Boolean = true): Pair<String?, GamebaseException?> {
    val value = (readResource(context, ResourceValue.StringResource(key), logErrors) as? ResourceValue.StringResource)?.value
    if (value.isNullOrBlank()) {
        logWarning(key, logErrors)
        return defaultValue to GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.base.util.ResourceUtility", GamebaseError.INVALID_PARAMETER, errorLog(key))
    }
    return value to null
}

/**
 * Any non-BooleanResource result, including EMPTY, falls back to defaultValue with an
 * INVALID_PARAMETER error.
 */
fun getResourceBoolean(context: Context, key: String, defaultValue: Boolean, logErrors: Boolean = true): Pair<Boolean, GamebaseException?> {
    val value = readResource(context, ResourceValue.BooleanResource(key), logErrors)
    if (value is ResourceValue.BooleanResource) {
        return value.value to null
    }
    logWarning(key, logErrors)
    return defaultValue to GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.base.util.ResourceUtility", GamebaseError.INVALID_PARAMETER, errorLog(key))
}

private fun logWarning(key: String, logErrors: Boolean) {
    if (logErrors) {
        Logger.w("ResourceUtility", errorLog(key))
    }
}
