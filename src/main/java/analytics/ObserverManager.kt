package analytics

import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import com.pridalio.android.gamebase.observer.ObservableActionHandlerFactory
import com.pridalio.android.gamebase.observer.ObserverData
import com.pridalio.android.gamebase.resource.TextUtils2

/**
 * Dispatches ObserverData: the handler for its type (ObservableActionHandlerFactory) does its part
 * (e.g. the ban popup) and the resulting message goes to every Gamebase event handler as
 * "observer<Type>" with the message's data as JSON.
 */
interface ObserverManager {
    fun dispatch(data: ObserverData) {
        val handler = ObservableActionHandlerFactory().create(data)
        handler.handle { message ->
            val category = "observer" + TextUtils2.capitalizeFirst(message.type)
            val json = try {
                JsonUtil.toJSONObject(message.data).toString()
            } catch (e: Exception) {
                Logger.w("ObserverManager", "Converting observer data failed : ${e.message}")
                null
            }
            GamebaseEventHandlerManager.notifyAllHandlers(GamebaseEventMessage(category, json))
        }
    }
}
