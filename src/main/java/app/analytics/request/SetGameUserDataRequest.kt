package app.analytics.request

import com.pridalio.android.gamebase.analytics.data.GameUserData

/**
 * Sends the user's level, channel, character and class.
 */
class SetGameUserDataRequest(userData: GameUserData, baseInfo: BaseInfo) :
    AnalyticsRequest("setGameUserData", baseInfo) {
    init {
        for ((key, value) in userData.toMap()) {
            addPayload(key, value)
        }
    }
}
