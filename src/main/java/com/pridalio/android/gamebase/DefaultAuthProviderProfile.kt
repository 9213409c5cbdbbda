/*
 * Extends AuthProviderProfile, overriding getUserId to return an empty string.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.auth.AuthProviderProfile

class DefaultAuthProviderProfile : AuthProviderProfile() {

    override fun getUserId(): String {
        return ""
    }
}
