/*
 * Holds a shared request timeout, in milliseconds.
 */
package app.analytics

internal object Timeouts {
  const val TIMEOUT_MS: Long = 10000L
}
