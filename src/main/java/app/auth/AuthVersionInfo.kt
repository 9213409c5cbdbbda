package app.auth

/**
 * This class provides version information about the module.
 */
internal object AuthVersionInfo {

    /** Version name of the module. */
    const val VERSION = "2.82.0"
}
