package heartbeat

import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.websocket2.ApiRequest

/**
 * The periodic heartbeat of a logged-in user (gateway "heartbeat"): tells the server the user is
 * still here; the answer may say the user was banned or the session is no longer valid.
 */
internal class HeartbeatRequest(
    userId: String,
    accessToken: String,
    idPCode: String,
    loginExtra: String
) : ApiRequest(
    "gateway",
    "heartbeat",
    GamebaseSystemInfo.getInstance().serverApiVersion,
    GamebaseSystemInfo.getInstance().appId,
    accessToken,
    5
) {
    init {
        addParameter("userId", userId)
        addPayload("idPCode", idPCode)
        if (loginExtra.isNotEmpty()) {
            addPayload("lastLoggedInUserId", loginExtra)
        }
        GamebaseSystemInfo.getInstance().appVersion?.let { addPayload("clientVersion", it) }
        GamebaseSystemInfo.getInstance().storeCode?.let { addPayload("storeCode", it) }
        GamebaseSystemInfo.getInstance().osCodeForGamebaseServer?.let { addPayload("osCode", it) }
    }
}
