/*
 * Wraps another add-mapping callback so that GamebaseAuth's shared progress is dismissed before
 * either result is forwarded unchanged.
 */
package com.pridalio.android.gamebase

import auth.mapping.AuthMappingApi
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.base.GamebaseException

class ForwardingAuthCallback(
    private val callback: AuthMappingApi.AddMappingCallback
) : AuthMappingApi.AddMappingCallback {
    override fun onSuccess(gamebaseToken: AuthToken) {
        // Dismissing before forwarding means the wrapped callback runs after the progress has been
        // dismissed.
        GamebaseAuth.dismissProgressFor(GamebaseAuth.progress)
        callback.onSuccess(gamebaseToken)
    }

    override fun onError(gamebaseToken: AuthToken?, error: GamebaseException) {
        GamebaseAuth.dismissProgressFor(GamebaseAuth.progress)
        callback.onError(gamebaseToken, error)
    }
}
