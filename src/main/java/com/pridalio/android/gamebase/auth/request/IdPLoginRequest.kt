/*
 * Builds the "idPLogin" gateway request. At construction it adds provider auth parameters under
 * "idPInfo" and system info under "member", and passes null where TokenLoginRequest passes a
 * thirdPartKey.
 */
package com.pridalio.android.gamebase.auth.request

import com.pridalio.android.gamebase.AuthCredential
import com.pridalio.android.gamebase.AuthProviderConfiguration

internal class IdPLoginRequest(
        providerConfiguration: AuthProviderConfiguration, providerCredential: AuthCredential,
        serverApiVersion: String, appId: String
) : GatewayRequest(
        "idPLogin",
        null,
        serverApiVersion, appId
) {
    init {
        addPayload("idPInfo", buildAuthParams(providerConfiguration, providerCredential))
        addPayload("member", buildSystemInfo())
    }
}
