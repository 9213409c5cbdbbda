/*
 * Serves as the base for gateway API requests and holds the builders of the maps they carry. Every
 * instance is an ApiRequest on the "gateway" service with the given API id, version, app id and
 * product id, plus a fixed last argument. The companion first resolves which client id to send for
 * an identity provider. It then builds the provider auth map from configuration and credential,
 * the device and app info map, and a smaller token map. Subclasses call these builders in their
 * constructors and add the results as payloads.
 */
package com.pridalio.android.gamebase.auth.request

import com.pridalio.android.gamebase.AuthCredential
import com.pridalio.android.gamebase.AuthProviderConfiguration
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.Preconditions
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.resource.TextUtils2
import com.pridalio.android.gamebase.resource.getIgnoringCase
import com.pridalio.android.gamebase.websocket2.ApiRequest
import kotlin.jvm.JvmStatic

open class GatewayRequest(
    apiId: String,
    productId: String?,
    serverApiVersion: String,
    appId: String,
) : ApiRequest("gateway", apiId, serverApiVersion, appId, productId, 10) {

    companion object {
        private const val TAG = "AuthRequest"

        /**
         * Looks up a client id by the credential's "sub_code" param, but only for the provider
         * named "line". The key is looked up with getIgnoringCase in the configuration's
         * "channels"/"region" client id map. It returns null when there is no sub_code, when the
         * provider is not "line", or when the lookup gives null or an empty string. For example, a
         * "google" credential with a sub_code yields null.
         */
        fun resolveSubCode(providerConfiguration: AuthProviderConfiguration, providerCredential: AuthCredential): String? {
            return providerCredential.params["sub_code"]?.let { subCode ->
                if ("line" == providerCredential.providerName) {
                    val subCodeClientId = providerConfiguration.getClientIdMap("channels", "region").getIgnoringCase(subCode.toString())
                    if (TextUtils2.isNullOrEmpty(subCodeClientId).not()) {
                        return subCodeClientId
                    }
                }
                return null
            }
        }

        fun resolveClientId(providerConfiguration: AuthProviderConfiguration, providerCredential: AuthCredential): String? {
            val credentialClientId = providerCredential.clientId
            // The sub-code lookup runs on every call, and its result is logged below even when the
            // credential's own client id wins.
            val configurationSubCodeClientId = resolveSubCode(providerConfiguration, providerCredential)

            // Example: if the credential clientId is empty and a "line" sub_code maps to an id,
            // that mapped id is returned. If the mapping is empty as well, the configuration
            // default is returned.
            val clientId = if (credentialClientId.isNullOrEmpty()) {
                if (configurationSubCodeClientId.isNullOrEmpty()) {
                    // 3) default clientId of the provider configuration
                    providerConfiguration.clientId
                } else {
                    // 2) clientId found by subCode in the provider configuration
                    configurationSubCodeClientId
                }
            } else {
                // 1) clientId given in the credential
                credentialClientId
            }

            Logger.d(TAG, "1) clientId in credential extra params : ${providerCredential.clientId}")
            Logger.d(TAG, "2) configuration clientId By SubCode:  $configurationSubCodeClientId")
            Logger.d(TAG, "3) configuration default clientId :  ${providerConfiguration.clientId}")
            Logger.d(TAG, "--> clientId to send : $clientId")

            return clientId
        }

        @JvmStatic
        fun buildAuthParams(providerConfiguration: AuthProviderConfiguration, providerCredential: AuthCredential): MutableMap<String, Any?> {
            // idPCode comes from the configuration's providerName, while the "line" check in
            // resolveSubCode uses the credential's providerName.
            val providerName = providerConfiguration.providerName
            val clientId = resolveClientId(providerConfiguration, providerCredential)

            val accessToken = providerCredential.accessToken
            val accessTokenSecret = providerCredential.accessTokenSecret
            val authorizationCode = providerCredential.authorizationCode
            val authorizationProtocol = providerCredential.authorizationProtocol
            val codeVerifier = providerCredential.codeVerifier
            val subCode = providerCredential.subCode
            val memberOneTimeSession = providerCredential.memberOneTimeSession
            val extraParams = providerCredential.extraParams

            // The client id checked here is the resolved one, so it passes as long as any of the
            // three sources supplied a non-empty value.
            Preconditions.checkNotEmptyString(providerName, "providerName")
            Preconditions.checkNotEmptyString(clientId, "clientId")

            val jsonParams = hashMapOf<String, Any?>(

                "idPCode" to providerName,
                "clientId" to clientId,
            ).apply {
                if (TextUtils2.isNullOrEmpty(accessToken).not()) {
                    set("accessToken", accessToken)
                }
                if (TextUtils2.isNullOrEmpty(accessTokenSecret).not()) {
                    set("accessTokenSecret", accessTokenSecret)
                }
                if (TextUtils2.isNullOrEmpty(authorizationCode).not()) {
                    set("authorizationCode", authorizationCode)
                }
                if (TextUtils2.isNullOrEmpty(subCode).not()) {
                    set("subCode", subCode)
                }
                if (TextUtils2.isNullOrEmpty(memberOneTimeSession).not()) {
                    set("session", memberOneTimeSession)
                }
                if (TextUtils2.isNullOrEmpty(codeVerifier).not()) {
                    set("codeVerifier", codeVerifier)
                }
                if (TextUtils2.isNullOrEmpty(authorizationProtocol).not()) {
                    set("authorizationProtocol", authorizationProtocol)
                }
                // extraParams is nested whole under one "extraParams" key rather than merged into
                // the top level. A non-null empty map is still sent.
                if (extraParams != null) {
                    putAll(
                        hashMapOf(
                            "extraParams" to extraParams,
                        ),
                    )
                }
            }

            return jsonParams
        }

        @JvmStatic
        fun buildSystemInfo(): MutableMap<String, Any?> {
            val mapSystemInfo = hashMapOf<String, Any?>(

                "clientVersion" to GamebaseSystemInfo.getInstance().appVersion,
                "deviceCountryCode" to GamebaseSystemInfo.getInstance().countryCodeOfDevice,
                "deviceKey" to GamebaseSystemInfo.getInstance().deviceKey,
                "deviceModel" to GamebaseSystemInfo.getInstance().deviceModel,
                "osCode" to GamebaseSystemInfo.getInstance().osCodeForGamebaseServer,
                "osVersion" to GamebaseSystemInfo.getInstance().osVersion,
                "deviceLanguage" to GamebaseSystemInfo.getInstance().deviceLanguageCode,
                "displayLanguage" to GamebaseSystemInfo.getInstance().displayLanguageCode,
                "network" to GamebaseSystemInfo.getInstance().networkName,
                "sdkVersion" to GamebaseSystemInfo.getInstance().sdkVersion,
                "storeCode" to GamebaseSystemInfo.getInstance().storeCode,
                "telecom" to GamebaseSystemInfo.getInstance().networkOperatorName,
                "usimCountryCode" to GamebaseSystemInfo.getInstance().countryCodeOfUSIM,
                "uuid" to GamebaseSystemInfo.getInstance().guestUUID,
            )

            return mapSystemInfo
        }

        /**
         * Token-only counterpart of buildAuthParams. providerName and accessToken must be
         * non-empty and are always sent. subCode is added only when non-empty, and extraParams is
         * nested the same way.
         */
        fun buildTokenParams(providerName: String, accessToken: String, subCode: String?, extraParams: Map<String, Any?>?): Map<String, Any?> {
            Preconditions.checkNotEmptyString(providerName, "providerName")
            Preconditions.checkNotEmptyString(accessToken, "accessToken")

            val jsonParams = hashMapOf<String, Any?>(

                "idPCode" to providerName,
                "accessToken" to accessToken,
            ).apply {
                if (TextUtils2.isNullOrEmpty(subCode).not()) {
                    set("subCode", subCode)
                }
                if (extraParams != null) {
                    putAll(
                        hashMapOf(
                            "extraParams" to extraParams,
                        ),
                    )
                }
            }

            return jsonParams
        }
    }
}
