/*
 * Provides the auth.info package's version as a compile-time string constant.
 */
package auth.info

object ModuleInfo {
    const val VERSION = "2.82.0"
}
