/*
 * Holds this auth module's version string as a compile-time constant.
 */
package gamebase.auth.appleid

object AppleIdVersion {
    const val VERSION = "2.82.0"
}
