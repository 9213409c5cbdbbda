package com.pridalio.android.gamebase.event

import com.pridalio.android.gamebase.event.data.GamebaseEventMessage

/**
 * Receives every SDK event that GamebaseEventHandlerManager hands on.
 */
fun interface GamebaseEventHandler {
    fun onReceive(message: GamebaseEventMessage)
}
