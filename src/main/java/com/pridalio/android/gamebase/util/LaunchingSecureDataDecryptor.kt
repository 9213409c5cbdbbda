/*
 * Binds an app id so decryptWithAppId can serve as a field-update function.
 */
package com.pridalio.android.gamebase.util

internal class LaunchingSecureDataDecryptor(private val appId: String) : (String) -> String? {

    override fun invoke(input: String): String? {
        return decryptWithAppId(input, appId)
    }
}
