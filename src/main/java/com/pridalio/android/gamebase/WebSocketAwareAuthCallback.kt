/*
 * Finishes an IdP login transfer. Success saves the token as logged in for the provider and then
 * returns it. Failure returns only the error, dropping any token it received.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import transfer.TransferAccountApi

class WebSocketAwareAuthCallback(
    private val providerName: String,
    private val callback: GamebaseDataCallback<AuthToken>
) : TransferAccountApi.IdpLoginTransferCallback {
    override fun onSuccess(gamebaseToken: AuthToken) {
        GamebaseAuth.saveLoggedInTokenFor(providerName, gamebaseToken)
        callback.onCallback(gamebaseToken, null)
    }

    override fun onFailure(gamebaseToken: AuthToken?, e: GamebaseException) {
        val exceptionCode = e.getCode()
        // Only code 101 also disconnects the GamebaseWebSocket instance before the error is
        // reported.
        if (exceptionCode == 101) {
            GamebaseWebSocket.getInstance().disconnect()
        }
        Logger.d("GamebaseAuth", e.toString())
        callback.onCallback(null, e)
    }
}
