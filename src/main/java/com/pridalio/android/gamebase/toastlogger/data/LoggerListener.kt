package com.pridalio.android.gamebase.toastlogger.data

import com.pridalio.android.gamebase.base.GamebaseException

/**
 * Receives the outcome of each log sent through the Gamebase logger.
 */
interface LoggerListener {
    fun onSuccess(log: LogEntry)

    fun onFilter(log: LogEntry, filter: LogFilter)

    fun onSave(log: LogEntry)

    fun onError(log: LogEntry, error: GamebaseException)
}
