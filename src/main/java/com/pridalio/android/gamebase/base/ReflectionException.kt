package com.pridalio.android.gamebase.base

/**
 * A module (IdP, purchase or push adapter) could not be found or created by reflection.
 */
class ReflectionException : Exception {
    constructor(message: String?) : super(message)

    constructor(message: String?, cause: Throwable?) : super(message, cause)
}
