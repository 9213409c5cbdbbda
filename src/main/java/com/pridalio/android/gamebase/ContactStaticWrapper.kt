/*
 * Offers two entry points to the contact module: one opens the contact screen, the other asks for
 * the contact URL. Both check initialization and that the contact module exists, reporting the
 * first failure to the callback and returning. Both accept a null configuration and substitute one
 * built from a default builder. openContact also requires an activity and caches it on
 * GamebaseCore before delegating. requestContactUrl needs a callback up front, because its only
 * output is the URL or error passed to it.
 */
package com.pridalio.android.gamebase

import android.app.Activity

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.contact.ContactConfiguration

class ContactStaticWrapper {

    companion object {
        @JvmStatic
        @GamebaseCore.NeedActivityCacheError
        @GamebaseCore.NotInitializedError
        fun openContact(currentActivity: Activity?, configuration: ContactConfiguration?, callback: GamebaseCallback?) {
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w("GamebaseCoreContactStaticWrapper", "Gamebase is not initialized. Please initialize Gamebase first.")
                val e = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreContactStaticWrapper", GamebaseError.NOT_INITIALIZED, "Gamebase is not initialized. Please initialize Gamebase first.")
                callback?.onCallback(e)
                return
            }

            if (currentActivity == null) {
                Logger.w("GamebaseCoreContactStaticWrapper", "openContact() : activity should not be null")
                val e = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreContactStaticWrapper", GamebaseError.INVALID_PARAMETER, "openContact() : activity should not be null")
                callback?.onCallback(e)
                return
            }

            // A missing module is reported as NOT_INITIALIZED, as in the initialization check
            // above.
            val contact = GamebaseCore.getInstance().contact
            if (contact == null) {
                Logger.w("GamebaseCoreContactStaticWrapper", "'GamebaseCore.getInstance().contact' is null")
                val e = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreContactStaticWrapper", GamebaseError.NOT_INITIALIZED, "'GamebaseCore.getInstance().contact' is null")
                callback?.onCallback(e)
                return
            }

            // Runs only after all checks pass, so failed calls do not replace the cached activity.
            GamebaseCore.getInstance().setActivity(currentActivity)
            // Unlike the community wrapper, a null configuration is not an error here; default
            // builder settings are used instead.
            val nonNullConfiguration = configuration ?: ContactConfiguration.newBuilder().build()
            contact.openContact(currentActivity, nonNullConfiguration) { exception -> invokeCallback(callback, exception) }
        }

        @JvmStatic
        @GamebaseCore.NotInitializedError
        fun requestContactUrl(configuration: ContactConfiguration?, callback: GamebaseDataCallback<String>?) {
            // With no callback there is nowhere to send the URL or an error, so this only logs and
            // makes no request.
            if (callback == null) {
                Logger.w("GamebaseCoreContactStaticWrapper", "requestContactURL() : callback should not be null")
                return
            }

            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w("GamebaseCoreContactStaticWrapper", "Gamebase is not initialized. Please initialize Gamebase first.")
                // Uses newError without an appended message, unlike the other failure branches, so
                // this error carries only the domain and code.
                callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreContactStaticWrapper", GamebaseError.NOT_INITIALIZED))
                return
            }

            val contact = GamebaseCore.getInstance().contact
            if (contact == null) {
                Logger.w("GamebaseCoreContactStaticWrapper", "'GamebaseCore.getInstance().contact' is null")
                val e = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreContactStaticWrapper", GamebaseError.NOT_INITIALIZED, "'GamebaseCore.getInstance().contact' is null")
                callback.onCallback(null, e)
                return
            }

            val nonNullConfiguration = configuration ?: ContactConfiguration.newBuilder().build()
            // The lambda forwards both the URL and the exception; either may be null, depending on
            // the module's result.
            contact.requestContactURL(nonNullConfiguration) { url, exception -> invokeDataCallback(callback, url, exception) }
        }

        private fun invokeCallback(callback: GamebaseCallback?, e: GamebaseException?) {
            if (callback != null) {
                callback.onCallback(e)
            }
        }

        /**
         * Takes a non-null callback because requestContactUrl has already returned when it was
         * null.
         */
        private fun invokeDataCallback(callback: GamebaseDataCallback<String>, data: String?, e: GamebaseException?) {
            callback.onCallback(data, e)
        }
    }
}
