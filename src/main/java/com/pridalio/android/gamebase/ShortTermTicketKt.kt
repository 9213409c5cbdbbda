/*
 * Issues short-term tickets over the Gamebase websocket by turning its callback-based request into
 * a suspending call. The public functions differ only in which request object they pass: the
 * caller's own, a login request, or a without-login request built from the same request info. All
 * of them go through issueInternal, which resumes the coroutine once with a Pair. The ticket is
 * set only on a parsed successful response, and every other branch puts an error in the second
 * slot.
 */
package com.pridalio.android.gamebase

import app.auth.request.IssueShortTermTicketRequest
import app.auth.request.IssueShortTermTicketWithoutLoginRequest
import auth.session.AuthSession
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermTicketInfo
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.websocket2.ApiRequest
import com.pridalio.android.gamebase.websocket2.RequestCallback
import com.pridalio.android.gamebase.websocket2.WebSocketResponse
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

private const val TAG = "ShortTermTicket"
/**
 * This domain is attached to every error built here, including those that response.createException
 * creates for failed results.
 */
private const val ERROR_DOMAIN = "com.pridalio.android.gamebase.auth.ticket.ShortTermTicket"

/**
 * ShortTerm 티켓을 발급한다.
 * 서버로부터 발급된 ShortTerm 티켓과 에러 정보가 Pair로 반환된다.
 */
suspend fun issueWithListener(
    webSocket: GamebaseWebSocket?,
    requestInfo: ShortTermsTicketRequestInfo,
    listener: ApiRequest
): Pair<String?, GamebaseException?> = issueInternal(webSocket, requestInfo, listener)

/**
 * ShortTerm 티켓을 발급한다.
 * 서버로부터 발급된 ShortTerm 티켓과 에러 정보가 Pair로 반환된다.
 */
suspend fun issueWithInfo(
    webSocket: GamebaseWebSocket?,
    requestInfo: ShortTermsTicketRequestInfo
): Pair<String?, GamebaseException?> = issueInternal(webSocket, requestInfo, IssueShortTermTicketRequest(requestInfo))

/**
 * ShortTerm 티켓을 발급한다.
 * 서버로부터 발급된 ShortTerm 티켓과 에러 정보가 Pair로 반환된다.
 */
private suspend fun issueInternal(
    webSocket: GamebaseWebSocket?,
    requestInfo: ShortTermsTicketRequestInfo,
    listener: ApiRequest
): Pair<String?, GamebaseException?> = suspendCoroutine { continuation ->
    if (webSocket != null) {
        // When webSocket is non-null, only this callback resumes the continuation, so the caller
        // stays suspended until request invokes it; a second invocation would make resume throw
        // IllegalStateException.
        webSocket.request(listener, object : RequestCallback {
            override fun onResult(
                authSession: AuthSession,
                response: WebSocketResponse?,
                exception: GamebaseException?
            ) {
                // The raw response is logged with the api id and user id before any branch is
                // chosen, so failed responses are logged too.
                Logger.v(TAG, "${listener.getApiId()}(${requestInfo.userId}) : $response")

                // Branches are checked in order: transport error, missing response, successful
                // result, then failed result. A non-success exception is passed on unchanged with
                // a null ticket, even if a response also arrived.
                if (!ErrorPredicates.isSuccess(exception)) {
                    // request() 호출 자체가 실패한 경우.
                    Logger.w(TAG, "webSocket.request() failed : $exception")
                    continuation.resume(Pair(null, exception))
                } else if (response == null) {
                    // 이 경우는 guarantee 상 존재할 수 없는 경우.
                    val errorMessage = "GamebaseException is null but response is null, too!"
                    // This is reached when the exception counts as success but no response came.
                    // It is turned into SERVER_UNKNOWN_ERROR with the message appended.
                    Logger.w(TAG, errorMessage)

                    val gamebaseException = GamebaseError.newErrorWithAppendMessage(
                        ERROR_DOMAIN,
                        GamebaseError.SERVER_UNKNOWN_ERROR,
                        errorMessage
                    )

                    reportErrorWithException(
                        "suspendIssueShortTermTicketInternal",
                        errorMessage,
                        gamebaseException
                    )

                    continuation.resume(Pair(null, gamebaseException))
                } else if (response.isSuccessful) {
                    // ShortTermTicketInfo VO로 변환.
                    val shortTermTicketInfo = ShortTermTicketInfo.from(response.toString())
                    // A missing object and an object without a ticket are handled alike: both
                    // yield SERVER_UNKNOWN_ERROR with the full response text appended.
                    if (shortTermTicketInfo?.ticket == null) {
                        val errorMessage =
                            "Failed to convert response to ShortTermTicketInfo VO.\nresponse : $response"

                        Logger.w(TAG, errorMessage)

                        val gamebaseException = GamebaseError.newErrorWithAppendMessage(
                            ERROR_DOMAIN,
                            GamebaseError.SERVER_UNKNOWN_ERROR,
                            errorMessage
                        )

                        // The error is reported through reportErrorWithException before the caller
                        // gets it.
                        reportErrorWithException(
                            "suspendIssueShortTermTicketInternal",
                            errorMessage,
                            gamebaseException
                        )

                        continuation.resume(Pair(null, gamebaseException))
                    } else {
                        // shortTermTicketInfo is smart-cast to non-null here, because the
                        // safe-call check above failed. Any other result falls to the else branch,
                        // which builds the error from the response and the api id.
                        continuation.resume(Pair(shortTermTicketInfo.ticket, null))
                    }
                } else {
                    // 이 경우는 response는 정상적으로 받았으나 result가 실패인 경우.
                    continuation.resume(
                        Pair(
                            null,
                            response.createException(ERROR_DOMAIN, listener.getApiId())
                        )
                    )
                }
            }
        })
    } else {
        // Without a websocket, no request is sent and the continuation is resumed at once with
        // SERVER_UNKNOWN_ERROR.
        val error = GamebaseError.newErrorWithAppendMessage(
            ERROR_DOMAIN,
            GamebaseError.SERVER_UNKNOWN_ERROR,
            "'webSocket' is null"
        )

        continuation.resume(Pair(null, error))
    }
}

/**
 * 로그인 없이 ShortTerm 티켓을 발급한다.
 * 서버로부터 발급된 ShortTerm 티켓과 에러 정보가 Pair로 반환된다.
 */
suspend fun issueWithAltInfo(webSocket: GamebaseWebSocket?, requestInfo: ShortTermsTicketRequestInfo) =
    issueInternal(webSocket, requestInfo, IssueShortTermTicketWithoutLoginRequest(requestInfo))
