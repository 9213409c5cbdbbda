package app.auth.request

import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket
import com.pridalio.android.gamebase.auth.request.GatewayRequest

/**
 * Request that adds a mapping forcibly with the given ticket.
 *
 * @param userId : User ID
 * @param currentUserAccessToken : access token of the current user
 * @param forcingMappingTicket : The ticket used for the forced mapping
 * @param serverApiVersion : The server api version.
 * @param appId : Game ID.
 */
class AddMappingForciblyRequest(userId: String, currentUserAccessToken: String, forcingMappingTicket: ForcingMappingTicket, serverApiVersion: String, appId: String) : GatewayRequest("addMappingForcibly", currentUserAccessToken, serverApiVersion, appId) {
    init {
        addParameter("userId", userId)
        // The mapping key and mapped user ID are added only when non-null, so either may be
        // absent.
        forcingMappingTicket.forcingMappingKey?.let {
            addParameter("forcingMappingKey", it)
        }
        forcingMappingTicket.mappedUserId?.let {
            addParameter("mappedUserId", it)
        }
        // Both entries are always present in tokenInfo, whatever their values.
        val tokenInfo = mapOf(
                "idPCode" to forcingMappingTicket.idPCode,
                "accessToken" to forcingMappingTicket.accessToken
        )
        addPayload("tokenInfo", tokenInfo)
    }
}
