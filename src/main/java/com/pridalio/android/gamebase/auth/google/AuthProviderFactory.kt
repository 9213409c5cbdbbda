/*
 * Exposes a static, keep-annotated entry point that returns a new GoogleAuthProvider typed as
 * AuthProvider.
 */
package com.pridalio.android.gamebase.auth.google

import androidx.annotation.Keep
import com.pridalio.android.gamebase.base.auth.AuthProvider
import app.auth.GoogleAuthProvider
import kotlin.jvm.JvmStatic

@Keep
object AuthProviderFactory {
    @JvmStatic
    @Keep
    fun create(): AuthProvider {
        return GoogleAuthProvider()
    }
}
