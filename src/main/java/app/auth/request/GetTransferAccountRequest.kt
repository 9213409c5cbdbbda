package app.auth.request

import com.pridalio.android.gamebase.N0
import com.pridalio.android.gamebase.auth.request.b_2

/**
 * accessToken is nullable, so this request can be built without one.
 */
class GetTransferAccountRequest(userId: String, accessToken: String?, serverApiVersion: String, appId: String) :
        b_2("getTransferAccount", accessToken, serverApiVersion, appId) {

    init {
        N0.h.k(userId, "userId")
        d("userId", userId)
    }
}
