/*
 * Gateway request for cancelTemporaryWithdrawal. The access token goes to the base request, and
 * userId is its only parameter.
 */
package app.auth.request

import com.pridalio.android.gamebase.auth.request.GatewayRequest

class CancelTemporaryWithdrawalRequest(
    userId: String,
    accessToken: String,
    serverApiVersion: String,
    appId: String,
) : GatewayRequest("cancelTemporaryWithdrawal", accessToken, serverApiVersion, appId) {
    init {
        addParameter("userId", userId)
    }
}
