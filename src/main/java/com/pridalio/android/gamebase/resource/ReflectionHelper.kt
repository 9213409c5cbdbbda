package com.pridalio.android.gamebase.resource

/**
 * Loads classes by name for modules that are found at run time (e.g. the auth provider factories).
 */
object ReflectionHelper {
    /**
     * Throws ClassNotFoundException when no class of that name is on the class path.
     */
    @JvmStatic
    @Throws(ClassNotFoundException::class)
    fun loadClass(className: String): Class<*> {
        return Class.forName(className)
    }
}
