/*
 * Converts the trace-error map carried by a WebSocketResponse into a chain of GamebaseException
 * causes, then has the response build the client-facing exception around that chain. fromMap
 * recurses through each nested "traceError" entry, one exception per level.
 */
package auth

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.websocket2.WebSocketResponse

const val UNKNOWN_RESULT_CODE = -1

object ErrorMapper {
/**
 * The nested error map from getTraceError(), if any, becomes the cause.
 */
@JvmStatic
fun toClientError(
    response: WebSocketResponse,
    clientDomain: String,
    authApiId: String
): GamebaseException {
    val cause = fromMap(response.traceError)
    return response.createExceptionWithCause(clientDomain, authApiId, cause)
}

private fun fromMap(map: Map<*, *>?): GamebaseException? {
    if (map == null) {
        return null
    }

    val throwPoint = map["throwPoint"] as String?
    val resultCode = map["resultCode"] as Int?
    val resultMessage = map["resultMessage"] as String?
    val traceError = map["traceError"] as Map<*, *>?
    if (resultCode == null && resultMessage == null && traceError == null) {
        return null
    }

    // Example: {"resultCode":500,"traceError":{"resultMessage":"x"}} gives code 500 with a cause
    // of code -1 and message "x".
    val code = resultCode ?: UNKNOWN_RESULT_CODE
    val cause = fromMap(traceError)
    return if (cause != null) {
        GamebaseException(throwPoint, code, resultMessage, cause)
    } else {
        GamebaseException(throwPoint, code, resultMessage)
    }
}
}
