/*
 * Declares suspend operations to request or cancel a temporary withdrawal, plus callback wrappers
 * that launch each operation in a named coroutine and pass its outcome to an optional callback.
 * Implementers supply only the two suspend functions. The wrappers return at once, before the
 * outcome exists.
 */
package com.pridalio.android.gamebase.auth.withdrawal

import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.resource.CoroutineLauncher
import com.pridalio.android.gamebase.resource.Result2

internal interface TemporaryWithdrawable {
    suspend fun requestTemporaryWithdrawalResult(
        userId: String,
        accessToken: String
    ): Result2<GamebaseException, TemporaryWithdrawalInfo>

    suspend fun cancelTemporaryWithdrawalResult(userId: String, accessToken: String): GamebaseException?

    fun requestTemporaryWithdrawal(
        userId: String,
        accessToken: String,
        callback: GamebaseDataCallback<TemporaryWithdrawalInfo>?
    ) {
        CoroutineLauncher.launchNamed(tagName = "TemporaryWithdrawable.requestTemporaryWithdrawal") {
            // A success passes the info with a null error, and a failure passes a null info with
            // the exception, so the callback gets either data or an error.
            when (val result = requestTemporaryWithdrawalResult(userId, accessToken)) {
                is Result2.Success -> callback?.onCallback(result.value, null)
                is Result2.Failure -> callback?.onCallback(null, result.value)
            }
        }
    }

    fun cancelTemporaryWithdrawal(userId: String, accessToken: String, callback: GamebaseCallback?) {
        CoroutineLauncher.launchNamed(tagName = "TemporaryWithdrawable.cancelTemporaryWithdrawal") {
            val result = cancelTemporaryWithdrawalResult(userId, accessToken)
            // The nullable exception is passed on unchanged, and with a null callback it is
            // dropped.
            callback?.onCallback(result)
        }
    }
}
