/*
 * Builds the "tokenLogin" gateway request. It forwards the optional thirdPartKey to
 * GatewayRequest, then adds token parameters under "tokenInfo" and system info under "member" as
 * soon as it is constructed.
 */
package com.pridalio.android.gamebase.auth.request

internal class TokenLoginRequest(
        providerName: String, thirdPartKey: String?, payloadAccessToken: String,
        subCode: String?, extraParams: Map<String, Any?>?,
        serverApiVersion: String, appId: String
) : GatewayRequest("tokenLogin", thirdPartKey, serverApiVersion, appId) {
    init {
        addPayload(
                "tokenInfo",
                buildTokenParams(
                        providerName,
                        payloadAccessToken,
                        subCode,
                        extraParams
                )
        )
        addPayload("member", buildSystemInfo())
    }
}
