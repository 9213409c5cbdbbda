package io.buffer

import java.util.logging.Logger

/** The java.util.logging logger of this package, made on first use. */
internal object LogHolder {
  private val logger: Logger by lazy { Logger.getLogger("io.buffer") }

  fun logger(): Logger = logger
}

/**
 * Android's socket close can fail with an AssertionError whose message tells of getsockname
 * failing; that failure is logged, not thrown.
 */
internal val AssertionError.isAndroidGetsocknameError: Boolean
  get() = cause != null && message?.contains("getsockname failed") == true
