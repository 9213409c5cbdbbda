/*
 * Gateway request for renewTransferAccount. userId goes in as a parameter, while the renewal mode,
 * renewal target and account credentials go into the payload.
 */
package app.auth.request

import com.pridalio.android.gamebase.Preconditions
import com.pridalio.android.gamebase.auth.request.GatewayRequest
import com.pridalio.android.gamebase.auth.transfer.data.RenewalModeType
import com.pridalio.android.gamebase.auth.transfer.data.RenewalTargetType
import com.pridalio.android.gamebase.resource.TextUtils2
import java.util.HashMap

class RenewTransferAccountRequest(
    userId: String?,
    accessToken: String?,
    renewalModeType: RenewalModeType,
    renewalTargetType: RenewalTargetType,
    id: String?,
    password: String?,
    serverApiVersion: String,
    appId: String
) : GatewayRequest("renewTransferAccount", accessToken, serverApiVersion, appId) {
    init {
        // userId is nullable in the signature, so this check runs before the !! below, which would
        // throw on null.
        Preconditions.checkNotEmptyString(userId, "userId")
        addParameter("userId", userId!!)
        // The enum constant names are sent, so renaming a constant changes the value sent.
        addPayload("renewalModeType", renewalModeType.name)
        addPayload("renewalTargetType", renewalTargetType.name)
        val account: MutableMap<String, String?> = HashMap()
        val textUtils = TextUtils2
        // Both keys are always put in the map. An id or password that TextUtils2 reports as null
        // or empty is stored as null.
        account["id"] = if (textUtils.isNullOrEmpty(id)) null else id
        account["password"] = if (textUtils.isNullOrEmpty(password)) null else password
        addPayload("account", account)
    }
}
