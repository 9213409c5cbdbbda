/*
 * Gateway request for getTransferAccount. The access token may be null and is passed through to
 * the base request.
 */
package app.auth.request

import com.pridalio.android.gamebase.Preconditions
import com.pridalio.android.gamebase.auth.request.GatewayRequest

class GetTransferAccountRequest(userId: String, accessToken: String?, serverApiVersion: String, appId: String) :
        GatewayRequest("getTransferAccount", accessToken, serverApiVersion, appId) {

    init {
        // An empty userId is rejected before any parameter is added.
        Preconditions.checkNotEmptyString(userId, "userId")
        addParameter("userId", userId)
    }
}
