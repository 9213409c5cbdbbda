/*
 * Declares two login entry points, one using an identity-provider configuration and credential and
 * one using a provider name and access token, each answering through its own callback with an
 * AuthToken or a GamebaseException.
 */
package app.auth.login

import com.pridalio.android.gamebase.AuthCredential
import com.pridalio.android.gamebase.AuthProviderConfiguration
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.base.GamebaseException

interface AuthLogin {
    fun loginWithIdPCredential(
        authProviderConfiguration: AuthProviderConfiguration,
        authProviderCredential: AuthCredential,
        callback: IdpLoginCallback
    )

    fun loginWithToken(
        providerName: String,
        userId: String?,
        accessToken: String,
        idpCode: String?,
        additionalInfo: Map<String, Any?>?,
        callback: TokenLoginCallback
    )

    interface IdpLoginCallback {
        fun onSuccess(authToken: AuthToken)
        fun onError(authToken: AuthToken?, gamebaseException: GamebaseException)
    }

    interface TokenLoginCallback {
        fun onSuccess(authToken: AuthToken)
        /**
         * Token-login errors carry two extra flags that tell the caller whether to refresh the
         * auth token and whether to reset the last logged-in provider.
         */
        fun onError(
            authToken: AuthToken?,
            gamebaseException: GamebaseException,
            needAuthTokenRefresh: Boolean,
            needLastLoggedInProviderReset: Boolean
        )
    }
}
