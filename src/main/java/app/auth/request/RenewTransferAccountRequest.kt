package app.auth.request

import com.pridalio.android.gamebase.N0
import com.pridalio.android.gamebase.auth.request.b_2
import com.pridalio.android.gamebase.auth.transfer.data.RenewalModeType
import com.pridalio.android.gamebase.auth.transfer.data.RenewalTargetType
import com.pridalio.android.gamebase.resource.l_2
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
) : b_2("renewTransferAccount", accessToken, serverApiVersion, appId) {
    init {
        N0.h.k(userId, "userId")
        // Throws NullPointerException when userId is null.
        d("userId", userId!!)
        // Enum constants are added by their name strings.
        f("renewalModeType", renewalModeType.name)
        f("renewalTargetType", renewalTargetType.name)
        // The "id" and "password" keys are always present, and each holds null when the check on
        // its value holds.
        val account: MutableMap<String, String?> = HashMap()
        val textUtils = l_2.a
        account["id"] = if (textUtils.e(id)) null else id
        account["password"] = if (textUtils.e(password)) null else password
        f("account", account)
    }
}
