package app.analytics.request

import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData

/**
 * Sends a level-up with the user's current data; the level-up's own values win.
 */
class SetLevelUpDataRequest(levelUpData: LevelUpData, userData: GameUserData, baseInfo: BaseInfo) :
    AnalyticsRequest("setLevelUpData", baseInfo) {
    init {
        for ((key, value) in userData.toMap()) {
            addPayload(key, value)
        }
        for ((key, value) in levelUpData.toMap()) {
            addPayload(key, value)
        }
    }
}
