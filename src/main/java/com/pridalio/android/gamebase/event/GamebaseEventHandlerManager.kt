package com.pridalio.android.gamebase.event

import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps the app's event handlers and hands every SDK event to each of them, in the order they
 * were added, on the thread that raised the event.
 */
object GamebaseEventHandlerManager {
    private const val TAG = "GamebaseEventHandlerManager"

    private val handlers = CopyOnWriteArrayList<GamebaseEventHandler>()

    @JvmStatic
    fun addEventHandler(handler: GamebaseEventHandler?) {
        if (handler != null) {
            handlers.add(handler)
        }
    }

    @JvmStatic
    fun removeEventHandler(handler: GamebaseEventHandler?) {
        if (handler != null) {
            handlers.remove(handler)
        }
    }

    @JvmStatic
    fun removeAllEventHandler() {
        handlers.clear()
    }

    /**
     * A handler that throws is logged and does not keep the others from the event.
     */
    @JvmStatic
    fun notifyAllHandlers(message: GamebaseEventMessage) {
        Logger.d(TAG, "notifyAllHandlers(${message.category})")
        for (handler in handlers) {
            try {
                handler.onReceive(message)
            } catch (e: Exception) {
                Logger.w(TAG, "Exception from the event handler : ${e.message}")
            }
        }
    }
}
