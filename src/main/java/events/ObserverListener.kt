/*
 * Callback through which a BaseObserver receives ObserverData.
 */
package events

import com.pridalio.android.gamebase.observer.ObserverData

interface ObserverListener : BaseObserver {
    fun onObserverData(data: ObserverData)
}
