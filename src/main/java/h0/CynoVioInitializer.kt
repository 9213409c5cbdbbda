package h0

import android.content.Intent

/**
 * The SDK core's client settings that its services share: the signed-in user's id. A change is
 * announced with the "com.cynovio.core.USER_ID_CHANGED" local broadcast.
 */
object CynoVioInitializer {
    const val ACTION_USER_ID_CHANGED = "com.cynovio.core.USER_ID_CHANGED"

    @Volatile
    private var userId: String? = null

    /**
     * The current settings, as a snapshot.
     */
    @JvmStatic
    fun clientConfig(): UserConfig = UserConfig(userId)

    /**
     * Announced only to receivers already registered, so no context is needed here.
     */
    @JvmStatic
    fun setUserId(userId: String?) {
        if (this.userId == userId) {
            return
        }
        this.userId = userId
        LocalBroadcaster.existingInstance()?.sendBroadcast(Intent(ACTION_USER_ID_CHANGED))
    }

    data class UserConfig(val userId: String?)
}
