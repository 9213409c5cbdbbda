/*
 * Gateway request for removeMapping. It checks that the provider name, user ID and access token
 * are not empty, then sends all three as parameters.
 */
package app.auth.request

import com.pridalio.android.gamebase.Preconditions
import com.pridalio.android.gamebase.auth.request.GatewayRequest

class RemoveMappingRequest(providerName: String, userId: String, accessToken: String, serverApiVersion: String, appId: String) : GatewayRequest("removeMapping", accessToken, serverApiVersion, appId) {
    init {
        Preconditions.checkNotEmptyString(providerName, "providerName")
        Preconditions.checkNotEmptyString(userId, "userId")
        Preconditions.checkNotEmptyString(accessToken, "accessToken")
        // The provider name is sent under the key idPCode.
        addParameter("idPCode", providerName)
        addParameter("userId", userId)
        // The access token is sent both to the base request and as an explicit parameter.
        addParameter("accessToken", accessToken)
    }
}
