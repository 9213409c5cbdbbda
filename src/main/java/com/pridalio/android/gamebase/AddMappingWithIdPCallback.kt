/*
 * Turns an add-mapping result into a single GamebaseDataCallback call. On success the caller gets
 * the token; on failure the caller gets the token, which may be null, together with the error.
 */
package com.pridalio.android.gamebase

import auth.mapping.AuthMappingApi
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger

class AddMappingWithIdPCallback(
    private val providerName: String?,
    private val storedLoginKey: String?,
    private val subCode: String?,
    private val extraParams: Map<String, Any>?,
    private val callback: GamebaseDataCallback<AuthToken>
) : AuthMappingApi.AddMappingCallback {
    override fun onSuccess(gamebaseToken: AuthToken) {
        // Guest-mapping handling runs before the caller is told. It receives the constructor's
        // provider, login key, sub code and extra params, and any of these may be null.
        GamebaseAuth.handleGuestMappingFor(
            providerName,
            gamebaseToken,
            storedLoginKey,
            subCode,
            extraParams
        )
        callback.onCallback(gamebaseToken, null)
    }

    override fun onError(gamebaseToken: AuthToken?, error: GamebaseException) {
        Logger.d("GamebaseAuth", "on AddMappingWithIdPCredential, exception.code=${error.getCode()}")
        callback.onCallback(gamebaseToken, error)
    }
}
