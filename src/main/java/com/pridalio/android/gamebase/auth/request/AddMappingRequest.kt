/*
 * Builds the gateway "addMapping" request that links another identity provider to a given user.
 * Both constructors require a non-empty userId. They send the user id and the forcing flag as
 * parameters, and the provider auth map and device info map as payloads. The second constructor
 * also sends forcingMappingKey.
 */
package com.pridalio.android.gamebase.auth.request

import com.pridalio.android.gamebase.AuthCredential
import com.pridalio.android.gamebase.AuthProviderConfiguration
import com.pridalio.android.gamebase.Preconditions

class AddMappingRequest : GatewayRequest {
    constructor(
        userId: String,
        productId: String?,
        forcing: Boolean = false,
        authProviderConfiguration: AuthProviderConfiguration,
        authProviderCredential: AuthCredential,
        serverApiVersion: String,
        appId: String,
    ): super("addMapping", productId, serverApiVersion, appId) {
        Preconditions.checkNotEmptyString(userId, "userId")
        addParameter("userId", userId)
        addParameter("forcing", forcing)
        addPayload("idPInfo", buildAuthParams(authProviderConfiguration, authProviderCredential))
        addPayload("member", buildSystemInfo())
    }

    /**
     * Called with named arguments and forcing left out, this constructor sends forcing as true,
     * while the first one sends false.
     */
    constructor(
        userId: String,
        productId: String?,
        forcing: Boolean = true,
        forcingMappingKey: String,
        authProviderConfiguration: AuthProviderConfiguration,
        authProviderCredential: AuthCredential,
        serverApiVersion: String,
        appId: String,
    ): super("addMapping", productId, serverApiVersion, appId) {
        Preconditions.checkNotEmptyString(userId, "userId")
        addParameter("userId", userId)
        addParameter("forcing", forcing)
        addParameter("forcingMappingKey", forcingMappingKey)
        addPayload("idPInfo", buildAuthParams(authProviderConfiguration, authProviderCredential))
        addPayload("member", buildSystemInfo())
    }
}
