/*
 * Starts coroutines whose Job is a child of one shared root Job, so every coroutine launched here
 * can be cancelled together. Each launch helper ends up in launchNamed, which combines the
 * dispatcher, the root Job and an optional name. cancelAll cancels the root and puts in a new one,
 * so later launches still run.
 */
package com.pridalio.android.gamebase.resource

import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * computation coroutine 실행을 shutdown 지원.
 */
class CoroutineLauncher {
    companion object {
        private var rootJob: Job = Job()

        @JvmStatic
        fun launchNamed(tagName: String?, dispatcher: CoroutineDispatcher = Dispatchers.Default, block: suspend CoroutineScope.() -> Unit): Job {
            // A null or empty tag adds nothing to the context, so no blank name is set.
            val coroutineName = if (tagName.isNullOrEmpty()) EmptyCoroutineContext else CoroutineName(tagName)
            return CoroutineScope(dispatcher + rootJob).launch(coroutineName, block = block)
        }

        @JvmStatic
        fun launchDefault(block: suspend CoroutineScope.() -> Unit): Job {
            return launchNamed(null, block = block)
        }

        @JvmStatic
        fun launchOn(dispatcher: CoroutineDispatcher, block: suspend CoroutineScope.() -> Unit): Job {
            return launchNamed(null, dispatcher, block)
        }

        @JvmStatic
        fun cancelAll() {
            rootJob.cancel()
            // A cancelled Job cancels any new child at once, so later launches need this new root
            // to run at all.
            rootJob = Job()
        }

        fun <T> CancellableContinuation<T>.resumeIfActive(value: T) {
            if (isActive) {
                resume(value)
            }
        }
    }
}
