/*
 * Wraps an add-mapping callback, dismissing progress on both paths and passing success straight
 * through. On failure it picks cleanup by error code, then reports to LogoutManager and the
 * wrapped callback.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import auth.mapping.AuthMappingApi
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.base.GamebaseException

class ProviderFallbackErrorCodeAuthCallback(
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
        val code = error.getCode()
        when {
            GamebaseAuth.isLoginErrorCodeFor(code) -> {
                callback.onError(gamebaseToken, error)
                return
            }
            // For code 3302 the provider is not logged out here; only GamebaseAuth's
            // need-logout-before-login flag is set.
            code == 3302 -> {
                GamebaseAuth.setNeedLogoutBeforeLogin(true)
            }
            else -> {
                // Any other code that is not a login error logs the provider out, and providerName
                // may be null.
                GamebaseAuth.getAuthProviderManager()?.logout(activity, providerName, null)
            }
        }
        // Both non-login branches fall through to these two reports.
        LogoutManager.onError(error)
        callback.onError(gamebaseToken, error)
    }
}
