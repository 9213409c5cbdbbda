/*
 * Ends the session when the server signals code 3011, either through an error or through a
 * heartbeat response. A 3011 logout runs an internal logout that skips token expiry and IdP
 * logout. It then notifies all handlers with a "loggedOut" event and reports it. The LogoutManager
 * object gives Java callers static entry points to these top-level functions.
 */
package com.pridalio.android.gamebase

import auth.ErrorMapper
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager
import com.pridalio.android.gamebase.event.data.GamebaseEventLoggedOutData
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import com.pridalio.android.gamebase.websocket2.WebSocketResponse
import org.json.JSONObject

/**
 * How the other classes reach the functions of this file.
 */
object LogoutManager {
    /**
     * Each member forwards to the top-level function of the same name. The fully qualified name is
     * needed because a bare call inside the object would resolve to the member itself and recurse.
     */
    @JvmStatic
    fun onError(exception: GamebaseException?) = com.pridalio.android.gamebase.onError(exception)

    @JvmStatic
    fun onHeartbeatResponse(response: WebSocketResponse?) = com.pridalio.android.gamebase.onHeartbeatResponse(response)

    @JvmStatic
    fun isSessionMethod(method: String?) = com.pridalio.android.gamebase.isSessionMethod(method)
}

fun onError(exception: GamebaseException?) {
    // A null exception is ignored. A non-null one only has an effect when its code is 3011.
    if (exception != null) {
        notifyLoggedOut(exception.code, exception.message, exception)
    }
}

fun onHeartbeatResponse(response: WebSocketResponse?) {
    // The code is fixed at 3011, so every call forces a logout. A null response yields a null
    // exception, so the event then carries no "extras".
    notifyLoggedOut(
        3011,
        null,
        response?.let {
            ErrorMapper.toClientError(
                it,
                "com.pridalio.android.gamebase.GamebaseLogoutManager",
                "heartbeat"
            )
        }
    )
}

fun isSessionMethod(method: String?): Boolean {
    // The match ignores case; for example, "HeartBeat" gives true and "logout" gives false. A null
    // or empty method gives false.
    return method != null && method.isNotEmpty() && (method.equals(
        "heartbeat",
        ignoreCase = true
    ) || method.equals(
        "withdraw",
        ignoreCase = true
    ) || method.equals(
        "addMapping",
        ignoreCase = true
    ) || method.equals("addMappingForcibly", ignoreCase = true))
}

private fun notifyLoggedOut(
    code: Int,
    errorMessage: String?,
    exception: GamebaseException?
) {
    // Every code other than 3011 returns here with no logout, event or report.
    if (code != 3011) {
        return
    }

    val options = HashMap<String, Any>()
    options["skip_expire_gamebase_token"] = true
    options["skip_idp_logout"] = true
    options["is_internal_call"] = true

    // The logout is requested before the handlers are notified.
    AuthStaticWrapper.logoutWithReport(null, options.toMap(), getOrCreateReport(), null)

    var message: String? = errorMessage
    // A null or empty message falls back to the standard text for code 3011.
    if (errorMessage.isNullOrEmpty()) {
        message = GamebaseError.newErrorMessage(3011)
    }

    val jsonData = JSONObject()
    val extras = LinkedHashMap<String, String>()

    // Any exception here is swallowed. jsonData may then lack some fields, but the event is still
    // sent.
    try {
        jsonData.put("message", message)

        exception?.let {
            extras["error"] = it.toJsonString()
        }

        if (!extras.isEmpty()) {
            // extras is stored as a JSON-encoded string value, not as a nested object.
            jsonData.put("extras", JsonUtil.toJSONString(extras))
        }
    } catch (e: Exception) {
    }

    val eventMessage =
        GamebaseEventMessage("loggedOut", jsonData.toString())

    GamebaseEventHandlerManager.notifyAllHandlers(
        eventMessage
    )
    Logger.w(
        "GamebaseLogoutManager",
        "Gamebase Event Handler(Logged Out) : " + (exception?.toString() ?: "null")
    )

    // The report is fetched again here. If it is null, no logged-out report is made.
    val report = getOrCreateReport()
    report?.reportLoggedOut(GamebaseEventLoggedOutData.from(eventMessage.data))
}
