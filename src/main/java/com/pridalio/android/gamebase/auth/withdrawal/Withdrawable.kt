/*
 * Declares a suspend withdrawal for a user, plus a wrapper that runs it in a named coroutine and
 * passes the nullable exception it returns to an optional callback.
 */
package com.pridalio.android.gamebase.auth.withdrawal

import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.resource.CoroutineLauncher

internal interface Withdrawable {
    suspend fun withdrawResult(userId: String, accessToken: String): GamebaseException?

    fun withdraw(userId: String, accessToken: String, callback: GamebaseCallback?) {
        CoroutineLauncher.launchNamed(tagName = "Withdrawable.withdraw") {
            val result = withdrawResult(userId, accessToken)
            callback?.onCallback(result)
        }
    }
}
