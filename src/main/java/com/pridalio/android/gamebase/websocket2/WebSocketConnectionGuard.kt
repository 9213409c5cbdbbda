/*
 * Lets one websocket connection run at a time with a single-permit semaphore, and holds at most
 * one pending error callback. enter blocks until the permit is free; notifyClosed or exit gives it
 * back.
 */
package com.pridalio.android.gamebase.websocket2

import auth.session.AuthSession
import auth.session.ErrorCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.logLevelFunc
import java.util.concurrent.Semaphore
import java.util.concurrent.atomic.AtomicReference

class WebSocketConnectionGuard {

    private val semaphoreRef = AtomicReference<Semaphore>(Semaphore(1))
    /**
     * getAndSet on this reference lets only one notifyClosed consume a registered callback.
     */
    private val callbackRef = AtomicReference<ErrorCallback?>(null)

    @Throws(InterruptedException::class)
    fun enter() {
        with(semaphoreRef.get()) {
            this?.let {
                // Blocks thread
                acquire()
                val availablePermits = availablePermits()
                if (availablePermits != 0) {
                    logLevelFunc("WebSocketConnectionGuard.enter()", "semaphore.availablePermits() is not '0' after acquire() : $availablePermits")
                }
            }
        }

        // Cleared after acquiring so a callback left by an earlier connection cannot fire for this
        // one.
        callbackRef.set(null)
    }


    fun notifyClosed(webSocket: AuthSession, e: GamebaseException?) {
        // With no callback set, nothing runs and the permit stays held.
        callbackRef.getAndSet(null)?.let {
            it.onFailure(webSocket, e)
            exit()
        }
    }

    fun setCallback(callback: ErrorCallback) {
        callbackRef.set(callback)
    }

    fun exit() {
        // Clearing first stops a later notifyClosed from firing after the permit is released.
        callbackRef.set(null)
        with(semaphoreRef.get()) {
            this?.let {
                // Releases the permit
                release()
                val availablePermits = availablePermits()
                // A count above one means release ran more often than acquire, for example
                // notifyClosed followed by a separate exit.
                if (availablePermits != 1) {
                    logLevelFunc("WebSocketConnectionGuard.exit()", "semaphore.availablePermits() is not '1' after release() : $availablePermits")
                }
            }
        }
    }
}
