package app.auth.request

import com.pridalio.android.gamebase.N0
import com.pridalio.android.gamebase.auth.request.b_2

class RemoveMappingRequest(providerName: String, userId: String, accessToken: String, serverApiVersion: String, appId: String) : b_2("removeMapping", accessToken, serverApiVersion, appId) {
    init {
        N0.h.k(providerName, "providerName")
        N0.h.k(userId, "userId")
        N0.h.k(accessToken, "accessToken")
        // providerName is added under the key "idPCode", not "providerName"; the token is also
        // added as a field.
        d("idPCode", providerName)
        d("userId", userId)
        d("accessToken", accessToken)
    }
}
