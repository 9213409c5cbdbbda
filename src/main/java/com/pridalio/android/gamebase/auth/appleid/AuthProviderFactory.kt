/*
 * Static factory that yields an AuthProvider backed by AppleIdAuthAdapter.
 */
package com.pridalio.android.gamebase.auth.appleid

import androidx.annotation.Keep

import gamebase.auth.appleid.AppleIdAuthAdapter
import com.pridalio.android.gamebase.base.auth.AuthProvider

@Keep
object AuthProviderFactory {
    @JvmStatic
    @Keep
    fun create(): AuthProvider {
        // Each call builds a new adapter, and none is cached.
        return AppleIdAuthAdapter()
    }
}
