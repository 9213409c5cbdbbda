/*
 * Turns three account-withdrawal operations into suspending calls over one shared
 * GamebaseWebSocket: permanent withdrawal, temporary withdrawal, and cancelling a temporary
 * withdrawal. Each method builds a request from the user id, the extra data and the instance's
 * fixed server API version and app id. It sends the request and suspends until the socket callback
 * resumes the coroutine. Every callback checks the transport error first, then a null response,
 * then the response's success flag, so failures come back as GamebaseException values rather than
 * being thrown. Non-success responses are translated by ErrorMapper.
 */
package com.pridalio.android.gamebase.auth.withdrawal

import app.auth.request.CancelTemporaryWithdrawalRequest
import app.auth.request.TemporaryWithdrawalRequest
import app.auth.request.WithdrawRequest
import auth.ErrorMapper
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.Preconditions
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.resource.Result2
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * serverApiVersion and appId are set once per instance and copied into every request, so one
 * instance serves a single app and API version.
 */
internal class AuthWithdrawImpl(
    private val mGamebaseWebSocket: GamebaseWebSocket,
    private val serverApiVersion: String,
    private val appId: String
) : Withdrawable, TemporaryWithdrawable {

    /**
     * Returns null when the withdrawal succeeded and the error otherwise; userId goes through
     * Preconditions.checkNotEmptyString before any request is built.
     */
    override suspend fun withdrawResult(
        userId: String,
        extraData: String
    ): GamebaseException? {
        Logger.d(TAG, "requestWithdraw()")

        Preconditions.checkNotEmptyString(userId, "userId")

        val request = WithdrawRequest(userId, extraData, serverApiVersion, appId)

        // The coroutine stays suspended until the callback calls continuation.resume, and each
        // when branch resumes exactly once; a second callback invocation would make
        // suspendCoroutine throw IllegalStateException.
        return suspendCoroutine { continuation ->
            mGamebaseWebSocket.request(request) { _, response, error ->
                when {
                    // A transport error wins outright, and the response is not examined when error
                    // is set.
                    error != null -> {
                        continuation.resume(error)
                    }
                    response == null -> {
                        continuation.resume(GamebaseError.newErrorWithAppendMessage(
                            GAMEBASE_AUTH_WITHDRAW_CLASS_NAME, GamebaseError.AUTH_UNKNOWN_ERROR,
                            "'response' is null!"
                        ))
                    }
                    // -4100401 is also treated as a successful withdrawal
                    response.isSuccessful || response.resultCode == -4100401 -> {
                        Logger.d(TAG, "Request withdraw successful")

                        continuation.resume(null)
                    }
                    else -> {
                        Logger.v(TAG, "Request withdraw failed (${response.rawJson})")

                        // Any other result code is converted by ErrorMapper, using the same
                        // "withdraw" label as the other two methods.
                        continuation.resume(ErrorMapper.toClientError(response, GAMEBASE_AUTH_WITHDRAW_CLASS_NAME, "withdraw"))
                    }
                }
            }
        }
    }

    /**
     * Unlike withdrawResult, success carries a payload, the TemporaryWithdrawalInfo parsed from
     * the response body and wrapped in Result2.
     */
    override suspend fun requestTemporaryWithdrawalResult(
        userId: String,
        extraData: String
    ): Result2<GamebaseException, TemporaryWithdrawalInfo> {
        Logger.d(TAG, "requestTemporaryWithdrawal()")

        val request = TemporaryWithdrawalRequest(userId, extraData, serverApiVersion, appId)

        return suspendCoroutine { continuation ->
            mGamebaseWebSocket.request(request) { _, response, error ->
                when {
                    // The error check uses Gamebase.isSuccess rather than a null test, and the
                    // same error object is wrapped in Result2.failure.
                    !Gamebase.isSuccess(error) -> {
                        continuation.resume(Result2.failure(error))
                    }
                    response == null -> {
                        continuation.resume(Result2.failure(GamebaseError.newErrorWithAppendMessage(
                            GAMEBASE_AUTH_WITHDRAW_CLASS_NAME, GamebaseError.AUTH_UNKNOWN_ERROR,
                            "'response' is null!"
                        )))
                    }
                    response.isSuccessful -> {
                        // The raw JSON is parsed as an AuthToken; a parse exception is only logged
                        // at verbose level and becomes null, so it ends up in the same failure
                        // branch as a missing field.
                        val authToken = try {
                            ValueObject.fromJson(response.rawJson, AuthToken::class.java)
                        } catch (e: Exception) {
                            Logger.v(TAG, e.message)
                            null
                        }

                        val temporaryWithdrawalInfo = authToken?.temporaryWithdrawalInfo
                        // A successful response without temporaryWithdrawalInfo still counts as a
                        // failure: AUTH_UNKNOWN_ERROR with the whole response appended to the
                        // message.
                        if (temporaryWithdrawalInfo != null) {
                            Logger.d(TAG, "Request temporary withdrawal successful")

                            continuation.resume(Result2.success(temporaryWithdrawalInfo))
                        } else {
                            continuation.resume(Result2.failure(GamebaseError.newErrorWithAppendMessage(
                                GAMEBASE_AUTH_WITHDRAW_CLASS_NAME, GamebaseError.AUTH_UNKNOWN_ERROR,
                                "Failed to get TemporaryWithdrawalInfo from response : $response"
                            )))
                        }
                    }
                    else -> {
                        Logger.w(TAG, "Request temporary withdrawal failed (${response.rawJson})")

                        val temporaryWithdrawalError = ErrorMapper.toClientError(response, GAMEBASE_AUTH_WITHDRAW_CLASS_NAME, "withdraw")
                        continuation.resume(Result2.failure(temporaryWithdrawalError))
                    }
                }
            }
        }
    }

    /**
     * Same result shape as withdrawResult, where null means the cancellation succeeded, but only
     * isSuccessful counts as success here.
     */
    override suspend fun cancelTemporaryWithdrawalResult(
        userId: String,
        extraData: String
    ): GamebaseException? {
        Logger.d(TAG, "cancelTemporaryWithdrawal()")

        val request = CancelTemporaryWithdrawalRequest(userId, extraData, serverApiVersion, appId)

        return suspendCoroutine { continuation ->
            mGamebaseWebSocket.request(request) { _, response, error ->
                when {
                    !Gamebase.isSuccess(error) -> {
                        continuation.resume(error)
                    }
                    response == null -> {
                        continuation.resume(GamebaseError.newErrorWithAppendMessage(
                            GAMEBASE_AUTH_WITHDRAW_CLASS_NAME, GamebaseError.AUTH_UNKNOWN_ERROR,
                            "'response' is null!"
                        ))
                    }
                    response.isSuccessful -> {
                        Logger.d(TAG, "Cancel temporary withdrawal successful")

                        continuation.resume(null)
                    }
                    else -> {
                        Logger.w(TAG, "Cancel temporary withdrawal failed (${response.rawJson})")

                        continuation.resume(ErrorMapper.toClientError(response, GAMEBASE_AUTH_WITHDRAW_CLASS_NAME, "withdraw"))
                    }
                }
            }
        }
    }

    /**
     * TAG labels log lines, and GAMEBASE_AUTH_WITHDRAW_CLASS_NAME is passed as the source of every
     * error built in this class.
     */
    companion object {
        private const val TAG = "AuthWithdraw"
        private const val GAMEBASE_AUTH_WITHDRAW_CLASS_NAME = "com.pridalio.android.gamebase.auth.withdrawal.AuthWithdraw"
    }
}
