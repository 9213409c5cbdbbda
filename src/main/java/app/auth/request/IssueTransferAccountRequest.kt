package app.auth.request

import com.pridalio.android.gamebase.N0
import com.pridalio.android.gamebase.auth.request.b_2

/**
 * Same shape as GetTransferAccountRequest; only the "issueTransferAccount" name differs.
 */
class IssueTransferAccountRequest(userId: String, accessToken: String?, serverApiVersion: String, appId: String) :
        b_2("issueTransferAccount", accessToken, serverApiVersion, appId) {

    init {
        N0.h.k(userId, "userId")
        d("userId", userId)
    }
}
