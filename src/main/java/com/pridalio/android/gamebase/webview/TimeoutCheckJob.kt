package com.pridalio.android.gamebase.webview

import kotlinx.coroutines.delay

/**
 * Waits 20 seconds, the time allowed before the timeout check fires.
 */
internal suspend fun startTimeoutCheck() {
    // 20000 ms is the 20-second wait before the timeout check fires.
    delay(20000L)
}
