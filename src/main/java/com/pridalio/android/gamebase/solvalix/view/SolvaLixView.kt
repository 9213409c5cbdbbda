/*
 * Describes a view that reports its SolvaLixType and can be shown or hidden. Its default
 * watchTimeout returns a lazy job that has not started; the caller must start it. Cancelling the
 * job before the deadline ends the watch without calling the callback, which otherwise runs on a
 * background thread.
 */
package com.pridalio.android.gamebase.solvalix.view

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.solvalix.data.SolvaLixType
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

interface SolvaLixView {

    fun getType(): SolvaLixType

    fun show()

    fun hide()

    fun watchTimeout(
        timeoutMs: Long,
        domain: String,
        onException: (GamebaseException) -> Unit
    ): Job {
        // Each call makes its own scope, so the returned job is the only handle for starting or
        // cancelling it.
        val job = CoroutineScope(Dispatchers.Default).launch(start = CoroutineStart.LAZY) {
            try {
                withTimeout(timeoutMs) {
                    if (isActive) {
                        // Waiting twice the limit makes withTimeout fire first: with 3000 ms, the
                        // watch trips at 3000 ms instead of finishing at 6000 ms.
                        delay(timeoutMs * 2)
                    }
                }
            } catch (e: TimeoutCancellationException) {
                // 6901: image notice timeout
                onException(GamebaseError.newError(domain, 6901, e))
            } catch (e: CancellationException) {
                // cancelled
            } catch (e: Exception) {
                // 6999: unknown UI error
                onException(GamebaseError.newError(domain, 6999, e))
            }
        }
        return job
    }
}
