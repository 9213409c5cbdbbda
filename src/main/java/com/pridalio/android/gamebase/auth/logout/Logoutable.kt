/*
 * Offers logout in two forms: a suspend call that yields the error or null, and a callback form
 * that runs it in a named coroutine. With a null callback the logout still runs and its result is
 * dropped.
 */
package com.pridalio.android.gamebase.auth.logout

import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.resource.CoroutineLauncher

interface Logoutable {
    fun logout(userId: String, accessToken: String, callback: GamebaseCallback?) {
        CoroutineLauncher.launchNamed("Logoutable.logout") {
            callback?.onCallback(logoutSuspend(userId, accessToken))
        }
    }

    suspend fun logoutSuspend(
        userId: String,
        accessToken: String,
    ): GamebaseException?
}
