/*
 * Callback for setting game user data: user level, data and error, each nullable.
 */
package app.analytics.listener

import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.base.GamebaseException

interface GameUserDataListener : AnalyticsListener {
    fun onSetGameUserData(userLevel: Int?, gameUserData: GameUserData?, error: GamebaseException?)
}
