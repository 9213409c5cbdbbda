package app.push

/**
 * This class provides version information about the module.
 */
internal object PushVersionInfo {

    /** Version name of the module. */
    const val VERSION = "2.82.0"
}
