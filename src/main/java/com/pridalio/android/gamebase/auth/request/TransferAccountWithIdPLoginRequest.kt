/*
 * Builds the gateway "transferAccountWithIdPLogin" request without a product id. It carries the
 * provider auth map, the device info map, and an account map holding the given id and password.
 */
package com.pridalio.android.gamebase.auth.request

import com.pridalio.android.gamebase.AuthCredential
import com.pridalio.android.gamebase.AuthProviderConfiguration

class TransferAccountWithIdPLoginRequest(
    id: String?,
    password: String?,
    providerConfiguration: AuthProviderConfiguration,
    providerCredential: AuthCredential,
    serverApiVersion: String,
    appId: String,
): GatewayRequest("transferAccountWithIdPLogin", null, serverApiVersion, appId) {
    init {
        addPayload("idPInfo", buildAuthParams(providerConfiguration, providerCredential))
        addPayload("member", buildSystemInfo())
        // A null id or password is stored as a null value instead of being left out.
        addPayload("account", object : HashMap<String, String?>() {
            init {
                put("id", id)
                put("password", password)
            }
        })
    }
}
