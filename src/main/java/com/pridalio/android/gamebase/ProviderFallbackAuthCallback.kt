/*
 * Wraps an add-mapping callback and dismisses progress on both paths. Success passes straight
 * through. A failure that is not a login error code first logs the provider out and reports to
 * LogoutManager, then reaches the wrapped callback.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import auth.mapping.AuthMappingApi
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.base.GamebaseException

class ProviderFallbackAuthCallback(
    private val callback: AuthMappingApi.AddMappingCallback,
    private val activity: Activity,
    private val providerName: String?
) : AuthMappingApi.AddMappingCallback {
    override fun onSuccess(gamebaseToken: AuthToken) {
        GamebaseAuth.dismissProgressFor(GamebaseAuth.progress)
        callback.onSuccess(gamebaseToken)
    }

    override fun onError(gamebaseToken: AuthToken?, error: GamebaseException) {
        GamebaseAuth.dismissProgressFor(GamebaseAuth.progress)
        // Login error codes reach the wrapped callback with no logout and no LogoutManager report.
        if (GamebaseAuth.isLoginErrorCodeFor(error.getCode())) {
            callback.onError(gamebaseToken, error)
            return
        }
        GamebaseAuth.getAuthProviderManager()?.logout(activity, providerName, null)
        LogoutManager.onError(error)
        callback.onError(gamebaseToken, error)
    }
}
