/*
 * Sends identity-provider and token login requests over the shared web socket, and turns each
 * reply into one callback call. Both reply handlers first parse the response result as an
 * AuthToken. They then check, in this order: a transport error, a missing response, a missing
 * token, an unsuccessful response, and finally success. The apiVersion and appId given to the
 * constructor go into every request. Token-login failures mostly go through notifyError, which
 * sends fixed flags; only an unsuccessful server response supplies its own flags.
 */
package app.auth.login

import auth.ErrorMapper
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.AuthCredential
import com.pridalio.android.gamebase.AuthProviderConfiguration
import com.pridalio.android.gamebase.Preconditions
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.request.IdPLoginRequest
import com.pridalio.android.gamebase.auth.request.TokenLoginRequest
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.reportEvent

/**
 * The suppression covers the catch of Exception in both reply handlers, which turns any parsing
 * failure into AUTH_UNKNOWN_ERROR.
 */
@Suppress("TooGenericExceptionCaught")
class DefaultAuthLogin(
    private val webSocket: GamebaseWebSocket,
    private val apiVersion: String,
    private val appId: String
) : AuthLogin {

    private companion object {
        const val TAG = "AuthLogin"
    }

    /**
     * Used when a response exists but yields no AuthToken, because its result is null or parsing
     * returned null. It logs a warning on every call.
     */
    private fun authTokenParseError(): GamebaseException {
        Logger.w(TAG, "authToken parsing failed")
        return GamebaseError.newErrorWithAppendMessage(
            "com.pridalio.android.gamebase.auth.login.AuthLogin",
            GamebaseError.AUTH_UNKNOWN_ERROR,
            "authToken parsing failed"
        )
    }

    /**
     * Sends needAuthTokenRefresh as true and needLastLoggedInProviderReset as false. Every
     * token-login failure uses these values except the unsuccessful-response branch, which passes
     * the flags read from the response.
     */
    private fun notifyError(
        callback: AuthLogin.TokenLoginCallback,
        authToken: AuthToken?,
        gamebaseException: GamebaseException
    ) {
        callback.onError(authToken, gamebaseException, true, false)
    }

    override fun loginWithIdPCredential(
        authProviderConfiguration: AuthProviderConfiguration,
        authProviderCredential: AuthCredential,
        callback: AuthLogin.IdpLoginCallback
    ) {
        Logger.d(TAG, "requestLoginWithIdPCredential()")
        Preconditions.checkNotNull(authProviderConfiguration, "authProviderConfiguration")
        Preconditions.checkNotNull(authProviderCredential, "authProviderCredential")
        webSocket.request(
            IdPLoginRequest(authProviderConfiguration, authProviderCredential, apiVersion, appId)
        ) { session, response, err ->
            val authToken = try {
                // Parsing runs before err is checked, so a malformed result is reported as a parse
                // failure even when err is set. A null response or a null result leaves authToken
                // null without throwing.
                response?.result?.let { ValueObject.fromJson(it, AuthToken::class.java) }
            } catch (e: Exception) {
                Logger.w(TAG, e.message)
                val gamebaseException = GamebaseError.newError(
                    "com.pridalio.android.gamebase.auth.login.AuthLogin",
                    GamebaseError.AUTH_UNKNOWN_ERROR,
                    e
                )
                // return@request leaves only the reply handler, so none of the branches below also
                // fire a callback.
                callback.onError(null, gamebaseException)
                return@request
            }
            // A transport error wins over everything else, even when a token was parsed; that
            // token is still handed to onError.
            if (err != null) {
                callback.onError(authToken, err)
            } else if (response == null) {
                Logger.w(TAG, "GamebaseException is null but response is null, too!")
                val gamebaseException = GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.auth.login.AuthLogin",
                    GamebaseError.AUTH_UNKNOWN_ERROR,
                    "GamebaseException is null but response is null, too!"
                )
                callback.onError(null, gamebaseException)
            } else if (authToken == null) {
                // Checked before isSuccessful, so a failed response with no parsable result gets
                // the parse error here and never reaches ErrorMapper.
                callback.onError(null, authTokenParseError())
            } else if (!response.isSuccessful) {
                Logger.w(TAG, "Request idpLogin failed (${response.result})")
                // The mapped error uses the label "idPLogin". The parsed token still goes to
                // onError alongside it.
                val gamebaseException = ErrorMapper.toClientError(
                    response, "com.pridalio.android.gamebase.auth.login.AuthLogin", "idPLogin"
                )
                callback.onError(authToken, gamebaseException)
            } else {
                Logger.d(TAG, "Request idpLogin successful")
                Logger.i(TAG, "authToken received")
                callback.onSuccess(authToken)
            }
        }
    }

    override fun loginWithToken(
        providerName: String,
        userId: String?,
        accessToken: String,
        idpCode: String?,
        additionalInfo: Map<String, Any?>?,
        callback: AuthLogin.TokenLoginCallback
    ) {
        Logger.d(TAG, "requestTokenLogin()")
        // Only providerName and accessToken are checked; userId, idpCode and additionalInfo may be
        // null.
        Preconditions.checkNotEmptyString(providerName, "providerName")
        Preconditions.checkNotEmptyString(accessToken, "accessToken")
        webSocket.request(
            TokenLoginRequest(
                providerName, userId, accessToken, idpCode, additionalInfo, apiVersion, appId
            )
        ) { session, response, err ->
            val authToken = try {
                // Same parse-first order as the identity-provider path. A throw here reports with
                // the fixed flags from notifyError.
                response?.result?.let { ValueObject.fromJson(it, AuthToken::class.java) }
            } catch (e: Exception) {
                Logger.w(TAG, e.message)
                val gamebaseException = GamebaseError.newError(
                    "com.pridalio.android.gamebase.auth.login.AuthLogin",
                    GamebaseError.AUTH_UNKNOWN_ERROR,
                    e
                )
                notifyError(callback, null, gamebaseException)
                return@request
            }
            if (err != null) {
                // Because this goes through notifyError, a transport error always asks for a token
                // refresh, even when a token was parsed.
                notifyError(callback, authToken, err)
            } else if (response == null) {
                Logger.w(TAG, "GamebaseException is null but response is null, too!")
                val gamebaseException = GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.auth.login.AuthLogin",
                    GamebaseError.AUTH_UNKNOWN_ERROR,
                    "GamebaseException is null but response is null, too!"
                )
                // Only the token path reports this case as an event; the identity-provider path
                // just logs it.
                reportEvent(
                    "AuthLogin.loginWithGamebaseAccessToken",
                    "GamebaseException is null but response is null, too!",
                    gamebaseException,
                    null
                )
                notifyError(callback, null, gamebaseException)
            } else if (authToken == null) {
                notifyError(callback, null, authTokenParseError())
            } else if (!response.isSuccessful) {
                Logger.w(TAG, "Request tokenLogin failed (${response.result})")
                // Both flags come from the server response, so this is the only token-login
                // failure where needLastLoggedInProviderReset can be true.
                val needAuthTokenRefresh = response.isResetAuthToken
                val needLastLoggedInProviderReset = response.isResetLastLoggedInProvider
                val gamebaseException = ErrorMapper.toClientError(
                    response, "com.pridalio.android.gamebase.auth.login.AuthLogin", "tokenLogin"
                )
                callback.onError(
                    authToken,
                    gamebaseException,
                    needAuthTokenRefresh,
                    needLastLoggedInProviderReset
                )
            } else {
                Logger.d(TAG, "Request tokenLogin successful")
                Logger.i(TAG, "authToken received")
                callback.onSuccess(authToken)
            }
        }
    }
}
