/*
 * Opens the community screen after validating every input. It checks, in order, that the SDK is
 * initialized, the activity is non-null, the community module exists, the configuration is
 * non-null and its forcedURL is non-empty. The first failure is logged, turned into a
 * GamebaseError passed to the optional callback, and the method returns. Only when all checks pass
 * is the activity cached on GamebaseCore and the call handed to the community module, with the
 * current user ID. The module's result comes back through the same callback. With a null callback,
 * failures are only logged.
 */
package com.pridalio.android.gamebase

import android.app.Activity

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.community.CommunityConfiguration

class CommunityStaticWrapper {

    companion object {
        @JvmStatic
        @GamebaseCore.NeedActivityCacheError
        @GamebaseCore.NotInitializedError
        fun openCommunity(currentActivity: Activity?, configuration: CommunityConfiguration?, callback: GamebaseCallback?) {
            // Runs first because the later steps read the core's community module, which is
            // checked only after this.
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w("GamebaseCoreCommunityStaticWrapper", "Gamebase is not initialized. Please initialize Gamebase first.")
                val e = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreCommunityStaticWrapper", GamebaseError.NOT_INITIALIZED, "Gamebase is not initialized. Please initialize Gamebase first.")
                callback?.onCallback(e)
                return
            }

            if (currentActivity == null) {
                Logger.w("GamebaseCoreCommunityStaticWrapper", "openContact() : activity should not be null")
                val e = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreCommunityStaticWrapper", GamebaseError.INVALID_PARAMETER, "openContact() : activity should not be null")
                callback?.onCallback(e)
                return
            }

            // Read once into a local so the null check smart-casts it. A missing module is
            // reported as NOT_INITIALIZED, not as a parameter error.
            val community = GamebaseCore.getInstance().community
            if (community == null) {
                Logger.w("GamebaseCoreCommunityStaticWrapper", "'GamebaseCore.getInstance().community' is null")
                val e = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreCommunityStaticWrapper", GamebaseError.NOT_INITIALIZED, "'GamebaseCore.getInstance().community' is null")
                callback?.onCallback(e)
                return
            }

            if (configuration == null) {
                Logger.w("GamebaseCoreCommunityStaticWrapper", "openContact() : configuration should not be null")
                val e = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreCommunityStaticWrapper", GamebaseError.INVALID_PARAMETER, "openContact() : configuration should not be null")
                callback?.onCallback(e)
                return
            }

            val url = configuration.forcedURL
            // Rejects null and "" alike. isEmpty only checks length, so a whitespace-only URL
            // passes.
            if (url == null || url.isEmpty()) {
                Logger.w("GamebaseCoreCommunityStaticWrapper", "openContact() : configuration.forcedURL should not be null or empty")
                val e = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreCommunityStaticWrapper", GamebaseError.INVALID_PARAMETER, "openContact() : configuration.forcedURL should not be null or empty")
                callback?.onCallback(e)
                return
            }

            // Reached only after every check passes, so a rejected call leaves the core's cached
            // activity unchanged.
            GamebaseCore.getInstance().setActivity(currentActivity)
            // The user ID is read at call time, and the lambda adapts the module's exception-only
            // result to the caller's callback.
            community.openCommunity(currentActivity, Gamebase.getUserID(), configuration) { exception -> invokeCallback(callback, exception) }
        }

        /**
         * Null-safe forwarding. A null exception passes through as-is.
         */
        private fun invokeCallback(callback: GamebaseCallback?, e: GamebaseException?) {
            if (callback != null) {
                callback.onCallback(e)
            }
        }
    }
}
