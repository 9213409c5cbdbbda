package app.auth

/**
 * Holds the version of the auth module.
 */
object AuthModuleVersionInfo {
    /**
     * Same value as AuthVersionInfo.VERSION, but visible outside the module.
     */
    const val VERSION = "2.82.0"
}
