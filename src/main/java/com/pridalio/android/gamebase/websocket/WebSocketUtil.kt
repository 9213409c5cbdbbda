/*
 * Turns websocket requests into suspend functions of one shape: each takes a client and a request
 * and returns either an error (Left) or a response (Right). sendRequest turns the client's
 * callback into a coroutine result. delayedCall, retryCall and timeoutCall each wrap such a
 * function and return a new one of the same shape, so they nest, as in
 * retryWithDelayCallInTimeout. Failures come back as Left values, and the wrappers decide whether
 * to go on by checking isRight.
 */
package com.pridalio.android.gamebase.websocket

import arrow.core.Either
import arrow.core.left
import arrow.core.right
import auth.session.AuthSession
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.logLevelFunc
import com.pridalio.android.gamebase.websocket2.ApiRequest
import com.pridalio.android.gamebase.websocket2.RequestCallback
import com.pridalio.android.gamebase.websocket2.WebSocketClient
import com.pridalio.android.gamebase.websocket2.WebSocketResponse
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * The single function shape that every wrapper below takes and returns, which is what lets them be
 * nested freely.
 */
private typealias FuncT = suspend (WebSocketClient?, ApiRequest) -> Either<GamebaseException, WebSocketResponse>

/**
 * Waits delayMs before every call of f, so when used as a retry step each attempt is spaced out by
 * the delay.
 */
val delayedCall: (Long, FuncT) -> FuncT = { delayMs: Long, f: FuncT ->
    { webSocketClient: WebSocketClient?, webSocketRequest: ApiRequest ->
        delay(delayMs)
        f(webSocketClient, webSocketRequest)
    }
}

/**
 * Limits f to timeoutMs. On timeout, the client is disconnected first, and the call only resumes
 * from the disconnect callback, so the caller never sees the error while the connection is still
 * open.
 */
val timeoutCall: (Long, FuncT) -> FuncT = { timeoutMs: Long, f: FuncT ->
    { webSocketClient: WebSocketClient?, webSocketRequest: ApiRequest ->
        try {
            withTimeout(timeoutMs) {
                f(webSocketClient, webSocketRequest)
            }
        } catch (e: TimeoutCancellationException) {
            Logger.w("WebSocketUtil", "Timeout by SDK : No response until ${timeoutMs}ms.")
            // Answer with the timeout error once the client has been disconnected.
            suspendCoroutine<Either<GamebaseException, WebSocketResponse>> {
                webSocketClient?.disconnect(object : GamebaseCallback {
                    override fun onCallback(gamebaseException: GamebaseException?) {
                        // Error code 101 wraps the timeout exception and adds a trackingTime
                        // extra, the wall-clock millis at disconnect completion.
                        it.resume(GamebaseError.newError(
                            "com.pridalio.android.gamebase.websocket.WebSocketUtil",
                            101,
                            e
                        ).also { e ->
                            e.putExtra("trackingTime", System.currentTimeMillis().toString())
                        }.left())
                    }
                })
                    ?: it.resume(makeWebSocketClientNullError().left())
            }
        }
    }
}

/**
 * Calls firstFunc once, then iterableFunc while the result is Left, at most
 * webSocketRequest.timeout extra times; with timeout 3 and every call failing, that is 1 + 3
 * calls, returning the last Left.
 */
val retryCall: (FuncT, FuncT) -> FuncT = { firstFunc: FuncT, iterableFunc: FuncT ->
    { webSocketClient: WebSocketClient?, webSocketRequest: ApiRequest ->
        var result = firstFunc(webSocketClient, webSocketRequest)

        if (!result.isRight()) {
            // The log label falls back to the request's apiId when there is no client or
            // connection.
            val description = webSocketClient?.connection?.url ?: webSocketRequest.apiId
            Logger.d("WebSocketUtil", "[$description] Request failed")

            var i = webSocketRequest.timeout
            while (!result.isRight() && i > 0) {
                --i
                Logger.d("WebSocketUtil", "Request retry ($i)")

                result = iterableFunc(webSocketClient, webSocketRequest)
            }
        }

        result
    }
}

val delayedCall500Ms: (FuncT) -> FuncT = { f: FuncT -> delayedCall(500L, f) }

/**
 * Wraps the client's callback-based send in a coroutine; a null client resumes at once with the
 * null-client error instead of suspending.
 */
val sendRequest: FuncT = { webSocketClient: WebSocketClient?, webSocketRequest: ApiRequest ->
    suspendCancellableCoroutine<Either<GamebaseException, WebSocketResponse>> {
        // Guards against resuming the continuation more than once.
        var resumed = false

        webSocketClient?.send(webSocketRequest, object : RequestCallback {
            override fun onResult(
                oldSession: AuthSession,
                response: WebSocketResponse?,
                gamebaseException: GamebaseException?
            ) {
                // A later callback is dropped, since resuming a continuation twice throws; the
                // warning is only logged while the coroutine is still waiting.
                if (resumed) {
                    if (it.isActive) {
                        logLevelFunc("WebSocketUtil.sendRequest", "Continuation is called again!")
                    }
                    return
                }
                resumed = true

                // A reported exception takes priority over any response in the same callback.
                if (gamebaseException != null) {
                    it.resume(gamebaseException.left())
                    return
                }

                // A callback with neither an error nor a response is turned into error 999 so the
                // caller always gets a value.
                if (response == null) {
                    it.resume(
                        GamebaseError.newErrorWithAppendMessage(
                            "com.pridalio.android.gamebase.websocket.WebSocketUtil",
                            999,
                            "response is null!"
                        ).left()
                    )
                    return
                }

                it.resume(response.right())
            }
        }) ?: run {
            if (resumed) {
                if (it.isActive) {
                    logLevelFunc(
                        "WebSocketUtil.sendRequest",
                        "Continuation is called again!(WebsocketClient is null)"
                    )
                }
                return@suspendCancellableCoroutine
            }
            resumed = true

            it.resume(makeWebSocketClientNullError().left())
        }
    }
}

// timeoutCall(retryCall(f, delayedCall500Ms(f))): each retry waits 500 ms and the whole call is bounded by the timeout.
val retryWithDelayCallInTimeout: (Long, FuncT) -> FuncT = { delayTime: Long, f: FuncT ->
    timeoutCall(delayTime, retryCall(f, delayedCall500Ms(f)))
}

/**
 * Builds a new exception on each call; sendRequest and timeoutCall both use it when the client is
 * null.
 */
val makeWebSocketClientNullError: () -> GamebaseException = {
    GamebaseError.newErrorWithAppendMessage(
        "com.pridalio.android.gamebase.websocket.WebSocketUtil",
        999,
        "webSocketClient is null!"
    )
}
