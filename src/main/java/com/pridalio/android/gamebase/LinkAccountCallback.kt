/*
 * Handles the result of removing an account mapping. Progress is dismissed either way. On success
 * the provider is also logged out with the returned token before the caller gets a null error.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import auth.mapping.AuthMappingApi
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.base.GamebaseException

class LinkAccountCallback(
    private val activity: Activity,
    private val providerName: String,
    private val callback: GamebaseCallback
) : AuthMappingApi.RemoveMappingCallback {
    override fun onSuccess(gamebaseToken: AuthToken) {
        GamebaseAuth.dismissProgressFor(GamebaseAuth.progress)
        GamebaseAuth.logoutProviderWithTokenFor(activity, providerName, gamebaseToken)
        callback.onCallback(null)
    }

    override fun onError(gamebaseToken: AuthToken?, error: GamebaseException) {
        GamebaseAuth.dismissProgressFor(GamebaseAuth.progress)
        // On failure no provider logout happens, and the caller only receives the error.
        callback.onCallback(error)
    }
}
