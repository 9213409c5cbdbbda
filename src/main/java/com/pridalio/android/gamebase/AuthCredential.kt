/*
 * Stores login credential fields in one mutable string-keyed map, params, which each typed getter
 * reads back by a fixed key with a cast. The three public constructors and the Builder all start a
 * fresh HashMap and lower-case the provider name with Locale.ROOT. The map constructor copies
 * every given entry, so keys beyond the fixed ones stay reachable through hasKey and getValue.
 * Because params is public and mutable, casting happens at read time, so a wrong-typed value under
 * a known key throws ClassCastException from the getter rather than from construction.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.auth.AuthorizationProtocolType
import java.util.Locale

open class AuthCredential {

    companion object {
        private const val KEY_PROVIDER_NAME = "provider_name"
        private const val KEY_ACCESS_TOKEN = "access_token"
        private const val KEY_ACCESS_TOKEN_SECRET = "access_token_secret"
        private const val KEY_AUTHORIZATION_CODE = "authorization_code"
        private const val KEY_EXTRA_PARAMETERS = "extra_params"
        private const val KEY_AUTHORIZATION_PROTOCOL = "authorization_protocol"
        private const val KEY_MEMBER_ONE_TIME_SESSION = "member_one_time_session"
        private const val KEY_SUB_CODE = "sub_code"
    }

    /**
     * Backing store read by every getter and printed whole by toString, so toString output
     * includes any token values held here.
     */
    val params: MutableMap<String, Any?>

    val accessToken: String?
        get() {
            return params[KEY_ACCESS_TOKEN] as String?
        }

    fun hasKey(key: String): Boolean {
        return params.containsKey(key)
    }

    fun getValue(key: String): Any? {
        return params[key]
    }

    val accessTokenSecret: String?
        get() {
            return params[KEY_ACCESS_TOKEN_SECRET] as String?
        }
    val authorizationCode: String?
        get() {
            return params[KEY_AUTHORIZATION_CODE] as String?
        }

    val authorizationProtocol: String?
        get() {
            return params[KEY_AUTHORIZATION_PROTOCOL] as String?
        }

    val clientId: String?
        get() {
            // Null when extra params are absent; otherwise client_id is read from that nested map
            // and must be a String or null.
            val extraParameters = extraParams ?: return null

            return extraParameters["client_id"] as String?
        }

    val extraParams: Map<String, Any>?
        get() {
            // Only the outer Map type is checked at runtime, so a map with other key or value
            // types passes here and fails later, where an entry is used.
            @Suppress("UNCHECKED_CAST")
            return params[KEY_EXTRA_PARAMETERS] as Map<String, Any>?
        }

    val codeVerifier: String?
        get() {
            return params["code_verifier"] as String?
        }

    val memberOneTimeSession: String?
        get() {
            return params[KEY_MEMBER_ONE_TIME_SESSION] as String?
        }

    /**
     * Null when the key is absent or holds null. The value is lower-cased again on read because params is
     * mutable and may be written directly.
     */
    val providerName: String?
        get() {
            if (!params.containsKey(KEY_PROVIDER_NAME)) {
                return null
            }

            val value = params[KEY_PROVIDER_NAME] as String?

            return value?.lowercase(Locale.ROOT)
        }
    val subCode: String?
        get() {
            return params[KEY_SUB_CODE] as String?
        }

    override fun toString(): String {
        return params.toString()
    }

    /**
     * Reached only through Builder.build. All five keys are written even when their values are
     * null, so hasKey reports them present and getValue returns null.
     */
    private constructor(builder: Builder) {
        params = HashMap()
        params[KEY_PROVIDER_NAME] = builder.providerName.lowercase(Locale.ROOT)
        params[KEY_ACCESS_TOKEN] = builder.accessToken
        params[KEY_ACCESS_TOKEN_SECRET] = builder.accessTokenSecret
        params[KEY_AUTHORIZATION_CODE] = builder.authorizationCode
        params[KEY_AUTHORIZATION_PROTOCOL] = builder.authorizationProtocol
    }

    constructor(providerName: String, accessToken: String?) {
        params = HashMap()
        params[KEY_PROVIDER_NAME] = providerName.lowercase(Locale.ROOT)
        params[KEY_ACCESS_TOKEN] = accessToken
    }

    constructor(providerName: String, accessToken: String?, accessTokenSecret: String?) {
        params = HashMap()
        params[KEY_PROVIDER_NAME] = providerName.lowercase(Locale.ROOT)
        params[KEY_ACCESS_TOKEN] = accessToken
        params[KEY_ACCESS_TOKEN_SECRET] = accessTokenSecret
    }

    /**
     * A null map yields empty params, so every getter returns null. Otherwise the HashMap copy
     * keeps later changes to the caller's map out of params.
     */
    constructor(credentialMap: Map<String, Any?>?) {
        if (credentialMap != null) {
            val newParams: MutableMap<String, Any?> = HashMap(credentialMap)
            if (credentialMap[KEY_PROVIDER_NAME] != null) {
                // Only a non-null name is rewritten, for example Google becomes google; a
                // non-String value here throws ClassCastException.
                newParams[KEY_PROVIDER_NAME] = (credentialMap[KEY_PROVIDER_NAME] as String?)!!.lowercase(
                    Locale.ROOT
                )
            }
            params = newParams
        } else {
            params = HashMap()
        }
    }

    /**
     * Collects optional fields before build; the provider name is fixed at creation and every
     * setter returns this for chaining.
     */
    open class Builder(providerName: String) {
        @JvmField
        internal var accessToken: String? = null

        @JvmField
        internal var accessTokenSecret: String? = null

        @JvmField
        internal var authorizationCode: String? = null

        @JvmField
        internal var authorizationProtocol: String? = null

        internal val providerName: String

        init {
            Preconditions.checkNotEmptyString(providerName, "providerName")
            this.providerName = providerName
        }

        fun setAuthorizationProtocol(protocolType: AuthorizationProtocolType): Builder {
            // Stores the enum constant's name, which the built credential returns as its
            // authorizationProtocol String.
            this.authorizationProtocol = protocolType.name
            return this
        }

        fun setAccessToken(accessToken: String?): Builder {
            this.accessToken = accessToken
            return this
        }

        fun setAccessTokenSecret(accessTokenSecret: String?): Builder {
            this.accessTokenSecret = accessTokenSecret
            return this
        }

        fun setAuthorizationCode(authorizationCode: String?): Builder {
            this.authorizationCode = authorizationCode
            return this
        }

        fun build(): AuthCredential {
            return AuthCredential(this)
        }
    }
}
