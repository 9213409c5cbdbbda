/*
 * Fetches the last logged-in info and reports either its provider name, possibly null, or the
 * failure's exception to the callback.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseException

internal suspend fun requestLastLoggedInProvider(callback: GamebaseDataCallback<String>) {
    val result = GamebaseAuth.getAuthStrategy().getLastLoggedInInfo(10)

    if (result.isSuccess) {
        callback.onCallback(result.getOrNull()?.getProviderName(), null)
    } else if (result.isFailure) {
        callback.onCallback(null, result.exceptionOrNull() as GamebaseException)
    }
}
