/*
 * Builds INVALID_PARAMETER GamebaseExceptions for bad arguments. Each validate method returns null
 * when the argument is acceptable, or the matching error otherwise, so callers test the result for
 * null before proceeding.
 */
package com.pridalio.android.gamebase

import android.text.TextUtils

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException

object ParameterErrors {
    @JvmStatic
    fun validateNotNull(obj: Any?, argumentName: String): GamebaseException? {
        return if (obj != null) null else nullArgumentError(argumentName)
    }

    @JvmStatic
    fun nullArgumentError(argumentName: String): GamebaseException {
        return GamebaseError.newErrorWithAppendMessage(
            "com.pridalio.android.gamebase.base.ParameterVerifier",
            GamebaseError.INVALID_PARAMETER,
            "Argument '$argumentName' cannot be null",
        )
    }

    @JvmStatic
    fun validateNotEmpty(str: String?, argumentName: String): GamebaseException? {
        // TextUtils.isEmpty treats both null and a zero-length string as empty.
        return if (!TextUtils.isEmpty(str)) null else emptyArgumentError(argumentName)
    }

    @JvmStatic
    fun emptyArgumentError(argumentName: String): GamebaseException {
        return GamebaseError.newErrorWithAppendMessage(
            "com.pridalio.android.gamebase.base.ParameterVerifier",
            GamebaseError.INVALID_PARAMETER,
            "Argument '$argumentName' cannot be null or empty",
        )
    }

    @JvmStatic
    fun validateMapNotEmpty(param: Map<*, *>, argumentName: String): GamebaseException? {
        // An empty map gets the null-argument error, so its message reads "cannot be null" even
        // though the map is non-null.
        return if (!param.isEmpty()) null else nullArgumentError(argumentName)
    }
}
