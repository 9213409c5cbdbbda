/*
 * Static factory that supplies AuthFacebook as the AuthProvider.
 */
package com.pridalio.android.gamebase.auth.facebook

import androidx.annotation.Keep

import com.pridalio.android.gamebase.base.auth.AuthProvider

@Keep
object AuthProviderFactory {
    @JvmStatic
    @Keep
    fun create(): AuthProvider {
        // Every call returns a fresh AuthFacebook instance.
        return AuthFacebook()
    }
}
