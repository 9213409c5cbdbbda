/*
 * Exposes a compile-time constant version string for the app.info package.
 */
package app.info

object BuildInfo {
    const val VERSION = "2.82.0"
}
