/*
 * Holds the SDK version name as a compile-time constant.
 */
package app.analytics

internal object SdkVersion {
  internal const val VERSION_NAME = "2.82.0"
}
