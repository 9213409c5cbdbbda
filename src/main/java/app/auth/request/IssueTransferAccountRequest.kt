/*
 * Gateway request for issueTransferAccount. The nullable access token goes to the base request,
 * and userId is the only parameter.
 */
package app.auth.request

import com.pridalio.android.gamebase.Preconditions
import com.pridalio.android.gamebase.auth.request.GatewayRequest

class IssueTransferAccountRequest(userId: String, accessToken: String?, serverApiVersion: String, appId: String) :
        GatewayRequest("issueTransferAccount", accessToken, serverApiVersion, appId) {

    init {
        // An empty userId is rejected before the parameter is added.
        Preconditions.checkNotEmptyString(userId, "userId")
        addParameter("userId", userId)
    }
}
