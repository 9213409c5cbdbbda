/*
 * Sends account-mapping requests over the websocket client and turns each reply into a callback
 * result: plain add, forced add by key, forced add by ticket, and remove. Each public method
 * checks its arguments with Preconditions, builds a request that also carries the configured
 * server API version and app id, and passes a lambda that hands the session, response and
 * exception to a matching private handler. Every handler first tries to parse an AuthToken from
 * the raw JSON, then checks in a fixed order: exception, missing response, missing token,
 * unsuccessful response, and only then reports success. The instance holds no mutable state.
 */
package auth.mapping

import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.Preconditions
import com.pridalio.android.gamebase.AuthCredential
import com.pridalio.android.gamebase.AuthProviderConfiguration
import app.auth.request.AddMappingForciblyRequest
import app.auth.request.RemoveMappingRequest
import auth.ErrorMapper
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket
import com.pridalio.android.gamebase.auth.request.AddMappingRequest
import auth.session.AuthSession
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.websocket2.WebSocketResponse

/**
 * serverApiVersion and appId are fixed for the lifetime of the instance and are passed into every
 * request it builds; client is the only channel used for sending.
 */
class AuthMappingImpl(
    private val client: GamebaseWebSocket,
    private val serverApiVersion: String,
    private val appId: String,
) : AuthMappingApi {

    /**
     * Used when a response arrived but no AuthToken could be parsed from it; logs a warning and
     * appends the message to AUTH_UNKNOWN_ERROR, with TAGTHROW as the source.
     */
    private fun tokenParseError(): GamebaseException {
        val errorMessage = "authToken parsing failed."
        Logger.w(TAG, errorMessage)
        // 3999: unknown auth error code
        return GamebaseError.newErrorWithAppendMessage(TAGTHROW, GamebaseError.AUTH_UNKNOWN_ERROR, errorMessage)
    }

    /**
     * Used when neither an exception nor a response came back, so the caller still receives a
     * non-null error instead of nothing.
     */
    private fun nullResponseError(): GamebaseException {
        val errorMessage = "GamebaseException is null but response is null, too!"
        Logger.w(TAG, errorMessage)
        // 3999: unknown auth error code
        return GamebaseError.newErrorWithAppendMessage(TAGTHROW, GamebaseError.AUTH_UNKNOWN_ERROR, errorMessage)
    }

    override fun removeMapping(
        providerName: String,
        userId: String,
        accessToken: String,
        callback: AuthMappingApi.RemoveMappingCallback
    ) {
        Logger.d(TAG, "requestRemoveMapping()")

        // These checks run before any request is built, so a request is never sent with an empty
        // provider name, user id or token.
        Preconditions.checkNotEmptyString(providerName, "providerName")
        Preconditions.checkNotEmptyString(userId, "userId")
        Preconditions.checkNotEmptyString(accessToken, "accessToken")
        val request = RemoveMappingRequest(
            providerName,
            userId, accessToken, serverApiVersion, appId
        )

        // The client invokes this lambda later with the reply; the handler receives this instance
        // so it can build the fallback errors.
        client.request(request) { session, response, exception ->
            onRemoveMappingResponse(callback, this, session, response, exception)
        }
    }

    override fun addMapping(
        userId: String,
        accessToken: String,
        authProviderConfiguration: AuthProviderConfiguration,
        authProviderCredential: AuthCredential,
        callback: AuthMappingApi.AddMappingCallback
    ) {
        Logger.d(TAG, "requestAddMapping()")

        Preconditions.checkNotEmptyString(userId, "userId")
        Preconditions.checkNotNull(authProviderConfiguration, "providerConfiguration")
        Preconditions.checkNotNull(authProviderCredential, "providerCredential")
        // This call passes false and no key; addMappingForcibly passes true followed by
        // forcingMappingKey.
        val request = AddMappingRequest(
            userId, accessToken, false,
            authProviderConfiguration,
            authProviderCredential, serverApiVersion, appId
        )

        client.request(request) { session, response, exception ->
            onAddMappingResponse(callback, this, session, response, exception)
        }
    }

    override fun addMappingForcibly(
        userId: String,
        accessToken: String,
        forcingMappingKey: String,
        authProviderConfiguration: AuthProviderConfiguration,
        authProviderCredential: AuthCredential,
        callback: AuthMappingApi.AddMappingCallback
    ) {
        Logger.d(TAG, "requestAddMapping forcibly() - Key")

        // Only userId and the key are checked here; accessToken, configuration and credential are
        // forwarded as given.
        Preconditions.checkNotEmptyString(userId, "userId")
        Preconditions.checkNotEmptyString(forcingMappingKey, "forcingMappingKey")

        val request = AddMappingRequest(
            userId, accessToken, true, forcingMappingKey,
            authProviderConfiguration,
            authProviderCredential, serverApiVersion, appId
        )

        // Uses its own handler, so forced-by-key replies go through onAddMappingForciblyResponse.
        client.request(request) { session, response, exception ->
            onAddMappingForciblyResponse(callback, this, session, response, exception)
        }
    }

    override
    fun addMappingWithTicket(
        userId: String,
        currentUserAccessToken: String,
        forcingMappingTicket: ForcingMappingTicket,
        callback: AuthMappingApi.AddMappingCallback
    ) {
        Logger.d(TAG, "requestAddMapping forcibly() - Ticket")

        // The ticket path also checks three fields inside the ticket, because the request is built
        // from the ticket alone, with no separate configuration or credential.
        Preconditions.checkNotEmptyString(userId, "userId")
        Preconditions.checkNotEmptyString(currentUserAccessToken, "currentUserAccessToken")
        Preconditions.checkNotEmptyString(forcingMappingTicket.forcingMappingKey, "forcingMappingKey")
        Preconditions.checkNotEmptyString(forcingMappingTicket.idPCode, "idPCode")
        Preconditions.checkNotEmptyString(forcingMappingTicket.accessToken, "mappedUserAccessToken")

        // This uses a different request type from the other two add paths and carries no force
        // flag.
        val request = AddMappingForciblyRequest(
            userId, currentUserAccessToken,
            forcingMappingTicket, serverApiVersion, appId
        )

        client.request(request) { session, response, exception ->
            onAddMappingTicketResponse(callback, this, session, response, exception)
        }
    }

    private fun onAddMappingResponse(
        callback: AuthMappingApi.AddMappingCallback,
        authMapping: AuthMappingImpl,
        session: AuthSession?,
        response: WebSocketResponse?,
        exception: GamebaseException?
    ) {
        // The token is parsed before any check, so an error reply whose body still parses can hand
        // its token to onError.
        var authToken: AuthToken? = null
        try {
            authToken = response?.getRawJson()?.let {
                ValueObject.fromJson(
                    it, AuthToken::class.java
                )
            }
        } catch (e: Exception) {
            // A parse failure is only logged at verbose level; authToken stays null, and the null
            // check below turns that into tokenParseError.
            Logger.v(TAG, e.message)
        }
        // A transport exception takes priority over everything else and is passed through
        // unchanged, together with whatever token was parsed.
        if (null != exception) {
            callback.onError(authToken, exception)
            return
        }
        if (null == response) {
            callback.onError(null, authMapping.nullResponseError())
            return
        }
        // Example: a reply with a body that cannot be parsed stops here with tokenParseError, even
        // if the server marked it successful, because isSuccessful is checked only afterwards.
        if (null == authToken) {
            callback.onError(null, authMapping.tokenParseError())
            return
        }
        // A reply that parsed but reports failure still passes its token to onError, with the
        // error built by ErrorMapper under the label "addMapping".
        if (!response.isSuccessful) {
            Logger.v(TAG, "Request addMapping failed (${response.getRawJson()})")
            callback.onError(
                authToken, ErrorMapper.toClientError(
                    response,
                    TAGTHROW,
                    "addMapping"
                )
            )
            return
        }
        Logger.d(TAG, "Request addMapping successful")
        Logger.i(TAG, "authToken received")
        // Reached only when there is no exception, the response is non-null, the token parsed, and
        // the response is successful.
        callback.onSuccess(authToken)
    }

    /**
     * Same order of checks as onAddMappingResponse; only the log text and the ErrorMapper label
     * ("removeMapping") differ.
     */
    private fun onRemoveMappingResponse(
        callback: AuthMappingApi.RemoveMappingCallback,
        authMapping: AuthMappingImpl,
        session: AuthSession?,
        response: WebSocketResponse?,
        exception: GamebaseException?
    ) {
        var authToken: AuthToken? = null
        try {
            authToken = response?.getRawJson()?.let {
                ValueObject.fromJson(
                    it, AuthToken::class.java
                )
            }
        } catch (e: Exception) {
            Logger.v(TAG, e.message)
        }
        if (null != exception) {
            callback.onError(authToken, exception)
            return
        }
        if (null == response) {
            callback.onError(null, authMapping.nullResponseError())
            return
        }
        if (null == authToken) {
            callback.onError(null, authMapping.tokenParseError())
            return
        }
        if (!response.isSuccessful) {
            Logger.v(TAG, "Request removeMapping failed (${response.getRawJson()})")
            callback.onError(
                authToken,
                ErrorMapper.toClientError(response, TAGTHROW, "removeMapping")
            )
            return
        }
        Logger.d(TAG, "Request removeMapping successful")
        Logger.i(TAG, "authToken received")
        callback.onSuccess(authToken)
    }

    /**
     * Same order of checks as onAddMappingResponse, with the same "addMapping" log text and error
     * label, so forced-by-key failures look like plain add failures.
     */
    private fun onAddMappingForciblyResponse(
        callback: AuthMappingApi.AddMappingCallback,
        authMapping: AuthMappingImpl,
        session: AuthSession?,
        response: WebSocketResponse?,
        exception: GamebaseException?
    ) {
        var authToken: AuthToken? = null
        try {
            authToken = response?.getRawJson()?.let {
                ValueObject.fromJson(
                    it, AuthToken::class.java
                )
            }
        } catch (e: Exception) {
            Logger.v(TAG, e.message)
        }
        if (null != exception) {
            callback.onError(authToken, exception)
            return
        }
        if (null == response) {
            callback.onError(null, authMapping.nullResponseError())
            return
        }
        if (null == authToken) {
            callback.onError(null, authMapping.tokenParseError())
            return
        }
        if (!response.isSuccessful) {
            Logger.v(TAG, "Request addMapping failed (${response.getRawJson()})")
            callback.onError(
                authToken, ErrorMapper.toClientError(
                    response,
                    TAGTHROW,
                    "addMapping"
                )
            )
            return
        }
        Logger.d(TAG, "Request addMapping successful")
        Logger.i(TAG, "authToken received")
        callback.onSuccess(authToken)
    }

    private fun onAddMappingTicketResponse(
        callback: AuthMappingApi.AddMappingCallback,
        authMapping: AuthMappingImpl,
        session: AuthSession?,
        response: WebSocketResponse?,
        exception: GamebaseException?
    ) {
        var authToken: AuthToken? = null
        try {
            // Unlike the other handlers, getRawJson is called inside the let and its result goes
            // straight to fromJson, rather than skipping parsing when it is null; any exception
            // from that is caught below.
            authToken = response?.let {
                ValueObject.fromJson(
                    it.getRawJson(), AuthToken::class.java
                )
            }
        } catch (e: Exception) {
            Logger.v(TAG, e.message)
        }
        if (null != exception) {
            callback.onError(authToken, exception)
            return
        }
        if (null == response) {
            callback.onError(null, authMapping.nullResponseError())
            return
        }
        if (null == authToken) {
            callback.onError(null, authMapping.tokenParseError())
            return
        }
        // The log line says addMappingForcibly, but the ErrorMapper label stays "addMapping", as
        // in the other add handlers.
        if (!response.isSuccessful) {
            Logger.v(TAG, "Request addMappingForcibly failed (${response.getRawJson()})")
            callback.onError(
                authToken, ErrorMapper.toClientError(
                    response,
                    TAGTHROW,
                    "addMapping"
                )
            )
            return
        }
        Logger.d(TAG, "Request addMappingForcibly successful")
        Logger.i(TAG, "authToken received")
        callback.onSuccess(authToken)
    }

    companion object {
        /**
         * TAG prefixes log lines; TAGTHROW is the source name given to every error this class
         * builds.
         */
        private const val TAG = "AuthMapping"
        private const val TAGTHROW = "com.pridalio.android.gamebase.auth.mapping.AuthMapping"
    }
}
