/*
 * Holds the cached token, provider name and third-party IdP code of the last login; both strings
 * start as a sentinel text until assigned, and each getter returns its field unchanged.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.auth.data.AuthGamebaseToken

data class AuthLastLoggedInInfo(
    internal var cachedLastLoggedInGBToken: AuthGamebaseToken = AuthGamebaseToken(),
    internal var lastLoggedInProvider: String? = "NOT_INITIALIZED_YET",
    internal var lastLoggedInThirdIdPCode: String? = "NOT_INITIALIZED_YET"
) {
    fun getCachedGBToken(): AuthGamebaseToken {
        return cachedLastLoggedInGBToken
    }

    fun getProviderName(): String? {
        return lastLoggedInProvider
    }

    fun getThirdIdPCode(): String? {
        return lastLoggedInThirdIdPCode
    }
}
