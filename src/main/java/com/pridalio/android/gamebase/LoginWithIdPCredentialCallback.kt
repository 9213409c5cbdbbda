/*
 * Finishes a login made with an IdP credential. Success saves the login state with the
 * credential's sub code and extra params, then returns the token. Failure picks a cleanup step by
 * error kind, then either routes banned-member errors to the ban-info handler or returns the
 * error.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import app.auth.login.AuthLogin
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger

class LoginWithIdPCredentialCallback(
    private val providerName: String?,
    private val storedLoginKey: String?,
    private val credential: AuthCredential,
    private val callback: GamebaseDataCallback<AuthToken>,
    private val activity: Activity
) : AuthLogin.IdpLoginCallback {
    override fun onSuccess(gamebaseToken: AuthToken) {
        GamebaseAuth.dismissProgressFor(GamebaseAuth.progress)
        GamebaseAuth.saveLoginStateFor(
            providerName,
            gamebaseToken,
            storedLoginKey,
            credential.subCode,
            credential.extraParams
        )
        callback.onCallback(gamebaseToken, null)
    }

    override fun onError(gamebaseToken: AuthToken?, error: GamebaseException) {
        GamebaseAuth.dismissProgressFor(GamebaseAuth.progress)
        val exceptionCode = error.getCode()
        Logger.d("GamebaseAuth", "loginWithIdPCredential.onFail, exception.code=$exceptionCode")

        when {
            // Login error codes skip all cleanup and the ban check and go straight to the caller.
            GamebaseAuth.isLoginErrorCodeFor(exceptionCode) -> {
                callback.onCallback(gamebaseToken, error)
                return
            }
            // When the credential qualifies for a last-logged-in login, the stored token is kept.
            // The provider is logged out only if its name differs, ignoring case, from the last
            // logged-in provider.
            GamebaseAuth.canLoginForLastLoggedIn(credential) -> {
                val lastLoggedInProvider = Gamebase.getLastLoggedInProvider()
                if (!providerName.equals(lastLoggedInProvider, ignoreCase = true)) {
                    GamebaseAuth.getAuthProviderManager()?.logout(activity, providerName, null)
                }
            }
            else -> {
                // Otherwise the current user's stored token is cleared and the provider is logged
                // out.
                GamebaseAuth.clearAuthTokenFor(GamebaseAuth.userId)
                GamebaseAuth.getAuthProviderManager()?.logout(activity, providerName, null)
            }
        }

        // Only the last two branches reach this point.
        if (error.getCode() == GamebaseError.BANNED_MEMBER) {
            GamebaseAuth.handleBanInfoFor(activity, error, callback)
        } else {
            callback.onCallback(gamebaseToken, error)
        }
    }
}
