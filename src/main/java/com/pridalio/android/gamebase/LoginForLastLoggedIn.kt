/*
 * Rebuilds a login credential from what the last login saved and starts a last-logged-in login
 * with it. The provider name comes from the auth strategy. The access token comes from
 * preferences, or from the current Gamebase token when preferences hold none or an empty string. A
 * missing value ends the call with an error through the wrapped callback.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.resource.TextUtils2
import org.json.JSONException

internal suspend fun loginForLastLoggedIn(
    callback: GamebaseDataCallback<AuthToken>,
    additionalInfo: Map<String, Any?>?,
    activity: Activity
) {
    // If this lookup fails, getOrNull makes providerName null, so the flow takes the 3103 branch
    // below.
    val result = GamebaseAuth.getAuthStrategy().getLastLoggedInInfo(10)
    val providerName = result.getOrNull()?.getProviderName()
    val accessToken = GamebaseAuth.getAccessTokenFromPrefFor()
        .takeIf { !TextUtils2.isNullOrEmpty(it) }
        ?: GamebaseAuth.getAuthGamebaseTokenFor().getAccessToken()

    Logger.i("GamebaseAuth", "providerName: $providerName")
    GamebaseAuth.logMaskedParamFor("accessToken", accessToken)

    when {
        // The provider is checked before the token, so when both are missing the caller gets 3103,
        // not 3102.
        TextUtils2.isNullOrEmpty(providerName) -> {
            val error = GamebaseError.newError(
                "com.pridalio.android.gamebase.GamebaseAuth",
                3103
            )
            GamebaseAuth.wrapCallback(callback).onCallback(null, error)
            return
        }
        TextUtils2.isNullOrEmpty(accessToken) -> {
            val error = GamebaseError.newError(
                "com.pridalio.android.gamebase.GamebaseAuth",
                3102
            )
            GamebaseAuth.wrapCallback(callback).onCallback(null, error)
            return
        }
        else -> {
            // The two emptiness checks above back these !! assertions.
            val credentialDict = hashMapOf<String, Any?>(
                "provider_name" to providerName!!,
                "gamebase_access_token" to accessToken!!
            )

            val subCode = PreferencesUtil.getString("gamebase_sub_code", null)
            // Unparseable saved extra params fall back to an empty map, so extra_params is still
            // added; a null map leaves that key out.
            val lastLoggedExtraParams: Map<String, Any?>? = try {
                PreferencesUtil.getMap("authExtraParams")
            } catch (e: JSONException) {
                Logger.d("GamebaseAuth", e.toString())
                HashMap()
            }

            if (subCode != null) {
                credentialDict["sub_code"] = subCode
            }
            if (lastLoggedExtraParams != null) {
                credentialDict["extra_params"] = lastLoggedExtraParams
            }
            // Caller-supplied entries are added last, so they overwrite any key set above, such as
            // provider_name or sub_code.
            additionalInfo?.let { credentialDict.putAll(it) }

            val credential = AuthCredential(credentialDict)
            GamebaseAuth.loginForLastLoggedInWith(activity, credential, true, callback)
        }
    }
}
