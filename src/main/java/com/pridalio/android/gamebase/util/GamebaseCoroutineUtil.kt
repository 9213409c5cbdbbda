package com.pridalio.android.gamebase.util

import android.os.Handler
import android.os.Looper
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.resource.CoroutineLauncher
import kotlinx.coroutines.delay

private const val LOG_TAG = "GamebaseCoroutineUtil"
private const val RETRY_DELAY_MS = 1000L

private fun runBlock(block: () -> Unit) {
    block()
}

/**
 * Posts block to the main looper when its thread is RUNNABLE. Otherwise it retries once after
 * RETRY_DELAY_MS, then posts block to the main looper regardless of its state.
 */
fun runOnUiThread(retryIfUnavailable: Boolean = true, block: () -> Unit) {
    val looper = Looper.getMainLooper()
    if (isThreadRunnable(looper)) {
        Handler(looper).post { runBlock(block) }
    } else {
        Logger.d(LOG_TAG, "UI Thread is not available. : ${looper.thread.state}")
        if (retryIfUnavailable) {
            Logger.d(LOG_TAG, "Wait 1000ms and try again.")
            CoroutineLauncher.launchDefault {
                delay(RETRY_DELAY_MS)
                // Passing false allows only one retry, so a busy main thread cannot cause repeated
                // relaunches.
                runOnUiThread(retryIfUnavailable = false, block = block)
            }
        } else {
            Logger.d(LOG_TAG, "Post 'block()' to main looper from thread. : ${Thread.currentThread()}")
            Handler(looper).post { runBlock(block) }
        }
    }
}

/**
 * Only RUNNABLE counts as available; every other thread state takes the retry path.
 */
private fun isThreadRunnable(looper: Looper): Boolean =
    looper.thread.state == Thread.State.RUNNABLE
