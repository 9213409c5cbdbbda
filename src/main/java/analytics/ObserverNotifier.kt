package analytics

import com.pridalio.android.gamebase.observer.ObserverData

/**
 * The process-wide ObserverManager used where no other one is handed in (launching status
 * changes).
 */
object ObserverNotifier : ObserverManager {
    fun notifyObservers(data: ObserverData) {
        dispatch(data)
    }
}
