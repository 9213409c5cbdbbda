/*
 * Callback for a level-up: user level, level-up data and error, each nullable.
 */
package app.analytics.listener

import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.base.GamebaseException

interface LevelUpListener : AnalyticsListener {
    fun onLevelUp(userLevel: Int?, levelUpData: LevelUpData?, error: GamebaseException?)
}
