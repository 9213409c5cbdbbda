package app.auth.request

import com.pridalio.android.gamebase.N0
import com.pridalio.android.gamebase.auth.request.b_2

/**
 * @param userId : 사용자
 * @param accessToken : 해당 사용자의 access token
 * @param serverApiVersion : 서버 API 버전
 * @param appId : 게임 ID
 */
class LogoutRequest(userId: String, accessToken: String, serverApiVersion: String, appId: String) : b_2("logout", accessToken, serverApiVersion, appId) {
    init {
        N0.h.g(userId, "userId")
        N0.h.g(accessToken, "accessToken")
        d("userId", userId)
        // The token goes to the base constructor and is also added as its own "accessToken" field.
        d("accessToken", accessToken)
    }
}
