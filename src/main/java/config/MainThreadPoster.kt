package config

import android.os.Handler
import android.os.Looper

/**
 * Posts work to the main thread, so that a result is delivered after the call that asked for it
 * has returned.
 */
object MainThreadPoster {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun post(block: () -> Unit) {
        mainHandler.post(block)
    }
}
