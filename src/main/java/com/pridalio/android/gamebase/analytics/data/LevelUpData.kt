/*
 * Holds a user level and a level-up time and turns them into an analytics map. Construction only
 * logs a warning when the time is negative.
 */
package com.pridalio.android.gamebase.analytics.data

import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger

/**
 * The level up data
 */
class LevelUpData(userLevel: Int, levelUpTime: Long) : ValueObject() {

    companion object {
        private const val TAG = "LevelUpData"
    }

    /**
     * User level
     */
    var userLevel: Int = userLevel
        set(userLevel) {
            field = userLevel
        }

    /**
     * Level up time
     */
    var levelUpTime: Long = levelUpTime
        set(levelUpTime) {
            field = levelUpTime
        }

    /**
     * The check runs only at construction and only logs, so a negative time is still stored. The
     * setter does no such check.
     */
    init {
        if (levelUpTime < 0) {
            Logger.w(TAG, "levelUpTime should be positive value.")
        }
    }

    /**
     * The time goes under the key "levelUp", not "levelUpTime". For example, level 3 with time
     * 1000 gives {userLevel=3, levelUp=1000}.
     */
    fun toMap(): Map<String, Any> {
        return mapOf("userLevel" to userLevel, "levelUp" to levelUpTime)
    }

}
