/*
 * Finishes a token login, dismissing progress on both paths. Success saves the login state before
 * passing the token on. Failure is handed whole to GamebaseAuth's last-logged-in failure handling,
 * together with the caller's callback.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import app.auth.login.AuthLogin
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.base.GamebaseException

class LoginWithIdPCallback(
    private val providerName: String,
    private val subCode: String?,
    private val extraParams: Map<String, Any>?,
    private val callback: GamebaseDataCallback<AuthToken>,
    private val activity: Activity,
    private val credential: AuthCredential,
    private val lastLoggedIn: Boolean
) : AuthLogin.TokenLoginCallback {
    override fun onSuccess(gamebaseToken: AuthToken) {
        GamebaseAuth.dismissProgressFor(GamebaseAuth.progress)
        // The stored login key is read when success arrives, not captured at construction like the
        // sub code and extra params.
        GamebaseAuth.saveLoginStateFor(
            providerName,
            gamebaseToken,
            GamebaseAuth.getStoredLoginKey(),
            subCode,
            extraParams
        )
        callback.onCallback(gamebaseToken, null)
    }

    override fun onError(gamebaseToken: AuthToken?, error: GamebaseException, forceLogout: Boolean, canRetry: Boolean) {
        GamebaseAuth.dismissProgressFor(GamebaseAuth.progress)
        // The caller is not called directly here. Reporting is left to this handler, along with
        // the forceLogout and canRetry flags.
        GamebaseAuth.onLastLoggedInLoginFailedFor(
            activity,
            providerName,
            gamebaseToken,
            error,
            credential,
            lastLoggedIn,
            forceLogout,
            canRetry,
            callback
        )
    }
}
