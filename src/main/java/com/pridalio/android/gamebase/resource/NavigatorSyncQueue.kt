package com.pridalio.android.gamebase.resource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Runs the blocks launched on it one at a time: each block runs to its end, suspensions included,
 * before the next one starts. For server requests that must not interleave (the terms query and
 * the terms update). Blocks are children of CoroutineLauncher's root job, so cancelAll stops them.
 */
class SyncQueue internal constructor() {
    private val mutex = Mutex()

    fun launchNamed(tagName: String?, block: suspend CoroutineScope.() -> Unit): Job =
        CoroutineLauncher.launchNamed(tagName) {
            mutex.withLock { block() }
        }
}

private val navigatorQueue = SyncQueue()

/** The queue shared by the terms requests. */
val CoroutineLauncher.Companion.navigatorSyncQueue: SyncQueue
    get() = navigatorQueue
