/*
 * Holds the library version string as a compile-time constant.
 */
package app.iap.receipt

object VersionInfo {
    const val VERSION = "2.82.0"
}
