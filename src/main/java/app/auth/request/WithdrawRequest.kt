package app.auth.request

import com.pridalio.android.gamebase.auth.request.GatewayRequest

/**
 * 删除帐号请求类
 * @param userId 用户信息
 * @param accessToken 用户登录TokenId
 * @param serverApiVersion 这是通过调用者传递的api版本。
 * @param appId 应用程序ID
 */
class WithdrawRequest(userId: String, accessToken: String?, serverApiVersion: String, appId: String) : GatewayRequest("withdraw", accessToken, serverApiVersion, appId) {
    /**
     * accessToken is nullable here, and only userId is added as a field.
     */
    init {
        addParameter("userId", userId)
    }
}
