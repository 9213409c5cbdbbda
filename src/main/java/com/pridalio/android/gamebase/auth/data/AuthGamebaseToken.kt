package com.pridalio.android.gamebase.auth.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * The Gamebase token kept between runs (preferences key "auth_gamebase_token", as JSON). An empty
 * one, with no access token, stands for "no stored token".
 */
class AuthGamebaseToken(
    private val accessToken: String? = null,
    private val userId: String? = null
) : ValueObject() {
    fun getAccessToken(): String? = accessToken

    override fun toString(): String = toJsonString()
}
