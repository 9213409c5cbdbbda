/*
 * Logs a user out by sending a logout request over the Gamebase web socket and suspending until
 * the request callback answers. The callback's outcome becomes one nullable exception. It is null
 * on a successful response. Otherwise it is the transport error, the mapped failed response, or an
 * unknown-error value when neither a response nor an error arrives.
 */
package com.pridalio.android.gamebase.auth.logout

import auth.ErrorMapper
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.websocket2.RequestCallback
import com.pridalio.android.gamebase.websocket2.WebSocketResponse
import app.auth.request.LogoutRequest
import auth.session.AuthSession
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class AuthLogout(
    private val mGamebaseWebSocket: GamebaseWebSocket,
    private val serverApiVersion: String,
    private val appId: String,
) : Logoutable {
    // The error is handed back as the result, never thrown
    override suspend fun logoutSuspend(
        userId: String,
        accessToken: String,
    ): GamebaseException? = suspendCoroutine { continuation ->
        Logger.d(TAG, "requestLogout()")
        // The server API version and app id fixed at construction go into every logout request.
        // The session passed to onResult is not used.
        mGamebaseWebSocket.request(
            LogoutRequest(userId, accessToken, serverApiVersion, appId),
            object : RequestCallback {
                override fun onResult(
                    session: AuthSession,
                    response: WebSocketResponse?,
                    errorObj: GamebaseException?,
                ) {
                    // A transport error takes priority over any response and is handed back
                    // unchanged.
                    errorObj?.let { e ->
                        continuation.resume(e)
                        // Each branch returns right after resuming, because resuming the same
                        // continuation a second time throws an IllegalStateException.
                        return
                    }

                    response?.let { r ->
                        if (r.isSuccessful.not()) {
                            // A failed response is logged with its raw JSON, then turned into a
                            // client error under this class's domain with the "logout" label.
                            Logger.v(TAG, "Request logout failed (${r.rawJson})")
                            continuation.resume(
                                ErrorMapper.toClientError(r, DOMAIN, "logout"),
                            )
                            return
                        }

                        Logger.d(TAG, "Request logout successful")
                        continuation.resume(null)
                        return
                    }
                    // Reached only when both the error and the response are null.
                    continuation.resume(
                        GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.AUTH_UNKNOWN_ERROR, "response null"),
                    )
                }
            },
        )
    }

    companion object {
        private const val TAG = "AuthLogout"
        private const val DOMAIN = "com.pridalio.android.gamebase.auth.logout.AuthLogout"
    }
}
