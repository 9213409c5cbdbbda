package app.auth.request

import com.pridalio.android.gamebase.Preconditions
import com.pridalio.android.gamebase.auth.request.GatewayRequest

/**
 * @param userId : 사용자
 * @param accessToken : 해당 사용자의 access token
 * @param serverApiVersion : 서버 API 버전
 * @param appId : 게임 ID
 */
class LogoutRequest(userId: String, accessToken: String, serverApiVersion: String, appId: String) : GatewayRequest("logout", accessToken, serverApiVersion, appId) {
    init {
        Preconditions.checkStringNotEmpty(userId, "userId")
        Preconditions.checkStringNotEmpty(accessToken, "accessToken")
        addParameter("userId", userId)
        // The token goes to the base constructor and is also added as its own "accessToken" field.
        addParameter("accessToken", accessToken)
    }
}
