/*
 * Gateway request for temporaryWithdrawal. It carries the access token in the base request and
 * userId as its only parameter.
 */
package app.auth.request

import com.pridalio.android.gamebase.auth.request.GatewayRequest

class TemporaryWithdrawalRequest(
    userId: String,
    accessToken: String,
    serverApiVersion: String,
    appId: String,
) : GatewayRequest("temporaryWithdrawal", accessToken, serverApiVersion, appId) {
    init {
        addParameter("userId", userId)
    }
}
