package h0

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper

/**
 * In-process broadcasts: receivers registered here get the intents sent here whose action their
 * filter matches, on the main thread. Nothing leaves the process.
 */
class LocalBroadcaster private constructor(private val appContext: Context) {

    private val receivers = LinkedHashMap<BroadcastReceiver, IntentFilter>()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun register(receiver: BroadcastReceiver, filter: IntentFilter) {
        synchronized(receivers) { receivers[receiver] = filter }
    }

    fun unregister(receiver: BroadcastReceiver) {
        synchronized(receivers) { receivers.remove(receiver) }
    }

    /**
     * Returns whether any receiver matched.
     */
    fun sendBroadcast(intent: Intent): Boolean {
        val matched = synchronized(receivers) {
            receivers.filter { (_, filter) -> filter.hasAction(intent.action) }.keys.toList()
        }
        for (receiver in matched) {
            mainHandler.post { receiver.onReceive(appContext, intent) }
        }
        return matched.isNotEmpty()
    }

    companion object {
        @Volatile
        private var instance: LocalBroadcaster? = null

        /**
         * The broadcaster if one was made already, else null.
         */
        @JvmStatic
        fun existingInstance(): LocalBroadcaster? = instance

        @JvmStatic
        fun getInstance(context: Context): LocalBroadcaster {
            return instance ?: synchronized(this) {
                instance ?: LocalBroadcaster(context.applicationContext ?: context).also { instance = it }
            }
        }
    }
}
