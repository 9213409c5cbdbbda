/*
 * Receives an auth token together with an optional device id and an optional error JSON string.
 */
package auth.callbacks

import com.pridalio.android.gamebase.auth.data.AuthToken

fun interface AuthTokenCallback:AuthCallback {
    fun onAuthToken(authToken: AuthToken, deviceId: String? ,errorJsonString:String?)
}
