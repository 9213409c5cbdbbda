/*
 * Static entry points that forward game user data and level-up data to the module manager of the
 * GamebaseCore singleton. Each method checks initialization first, then the argument, and only
 * then forwards it. Any failed check just logs a warning and returns, and the methods return
 * nothing, so callers learn of a dropped call only from the log.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.base.log.Logger
import kotlin.jvm.JvmStatic

class AnalyticsStaticWrapper {

    companion object {
        private const val TAG = "GamebaseCoreAnalyticsStaticWrapper"

        // region : Analytics Static Wrapper APIs

        /**
         * 게임 유저 정보를 구성 후 전달한다.
         */
        @GamebaseCore.NotInitializedError
        @JvmStatic
        fun setGameUserData2(gameUserData: GameUserData?) {
            // This check comes before the null check, so an uninitialized core is reported even
            // when the argument is also null.
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(TAG, "setGameUserData() : Gamebase is not initialized. Please initialize Gamebase first.")
                return
            }

            if (gameUserData != null) {
                // If moduleManager is null, the elvis branch logs the same warning as a null
                // argument, so the log does not tell these two cases apart.
                GamebaseCore.getInstance().moduleManager?.setGameUserData(gameUserData)
                    ?: Logger.w(TAG, "setGameUserData() : userData is null")
            } else {
                Logger.w(TAG, "setGameUserData() : userData is null")
            }
        }

        /**
         * 레벨업 정보를 구성 후 전달한다.
         */
        @GamebaseCore.NotInitializedError
        @JvmStatic
        fun traceLevelUp2(levelUpData: LevelUpData?) {
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(TAG, "traceLevelUp() : Gamebase is not initialized. Please initialize Gamebase first.")
                return
            }

            if (levelUpData != null) {
                // As with user data, a null moduleManager falls into the elvis branch and logs the
                // null-argument warning.
                GamebaseCore.getInstance().moduleManager?.setLevelUpData(levelUpData)
                    ?: Logger.w(TAG, "traceLevelUp() : levelUpData should not be null.")
            } else {
                Logger.w(TAG, "traceLevelUp() : levelUpData should not be null.")
            }
        }
        // endregion
    }
}
