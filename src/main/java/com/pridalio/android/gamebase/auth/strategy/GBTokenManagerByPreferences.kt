/*
 * Keeps the login state in shared preferences under fixed keys: the Gamebase token as JSON, the
 * last provider, the last third IdP code and the last user id. requestLastLoggedInInfo reads the
 * first three into the base class's cached info, raising the in-progress flag around the load,
 * then hands the cached result to the callback. getGamebaseToken and the provider getters read
 * preferences on each call rather than the cache, so they see writes made after the last request.
 */
package com.pridalio.android.gamebase.auth.strategy

import com.pridalio.android.gamebase.AuthLastLoggedInInfo
import com.pridalio.android.gamebase.auth.data.AuthGamebaseToken
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.solvalix.util.getCurrentTimeMs
import com.pridalio.android.gamebase.reportErrorLog
import java.util.Locale

internal class GBTokenManagerByPreferences : GBTokenManagerBase() {
    override fun requestLastLoggedInInfo(
            configuration: Map<String, Any?>?,
            callback: (AuthLastLoggedInInfo?) -> Unit
    ) {
        var startTime: Long
        var endTime: Long

        Logger.v("GBTokenManagerByPreferences", "requestLastLoggedInInfo()")
        startTime = getCurrentTimeMs()

        // The flag is raised only while the three loads run synchronously on the calling thread,
        // and it is cleared before the callback runs.
        setInProgress(true)
        setLastLoggedInInfo(
            AuthLastLoggedInInfo(loadGamebaseToken(), loadLastLoggedInProvider(), loadLastLoggedInThirdIdPCode(configuration))
        )
        setInProgress(false)

        endTime = getCurrentTimeMs()
        Logger.v("GBTokenManagerByPreferences", "requestLastLoggedInInfo() finished : " + (endTime - startTime) + "ms")

        // Passes the info just stored, so the callback never receives null from this path.
        callback(loggedInInfo)
    }

    override fun saveLastLoggedInThirdIdPCode(thirdIdPCode: String) {
        Logger.v("GBTokenManagerByPreferences", "saveLastLoggedInThirdIdPCode($thirdIdPCode)")
        PreferencesUtil.putString("auth_last_logged_in_third_idp_code", thirdIdPCode)
    }

    override fun deleteLastLoggedInThirdIdPCode() {
        PreferencesUtil.remove("auth_last_logged_in_third_idp_code")
    }

    override fun saveGamebaseToken(authToken: AuthToken) {
        Logger.v("GBTokenManagerByPreferences", "saveGamebaseToken()")
        // Stores only the gamebaseToken part of the AuthToken, under the same key as the other
        // saveGamebaseToken overload.
        PreferencesUtil.putString("auth_gamebase_token", authToken.gamebaseToken.toJsonString())
    }

    override fun removeGamebaseToken(providerName: String?) {
        // providerName is not used; the single stored token is removed whatever the provider.
        PreferencesUtil.remove("auth_gamebase_token")
    }

    override fun setLastLoggedInProvider(providerName: String?) {
        Logger.v("GBTokenManagerByPreferences", "setLastLoggedInProvider($providerName)")
        PreferencesUtil.putString("auth_last_logged_in_provider", providerName)
    }

    override fun saveGamebaseToken(gamebaseToken: AuthGamebaseToken) {
        Logger.v("GBTokenManagerByPreferences", "saveGamebaseToken()")
        PreferencesUtil.putString("auth_gamebase_token", gamebaseToken.toJsonString())
    }

    override fun getGamebaseToken(): AuthGamebaseToken {
        return loadGamebaseToken()
    }

    override fun getLastLoggedInProvider(): String? {
        return loadLastLoggedInProvider()
    }

    /**
     * Returns the last logged-in provider, the same value as getLastLoggedInProvider.
     */
    override fun getStoredLoginKey(): String? {
        return loadLastLoggedInProvider()
    }

    override fun setLastLoggedInUserId(userId: String?) {
        Logger.v("GBTokenManagerByPreferences", "setLastLoggedInUserId()")
        // A null id removes the key instead of storing a value.
        if (userId == null) {
            PreferencesUtil.remove("auth_last_logged_in_user_id")
        } else {
            PreferencesUtil.putString("auth_last_logged_in_user_id", userId)
        }
    }

    private fun loadGamebaseToken(): AuthGamebaseToken {
        Logger.v("GBTokenManagerByPreferences", "loadGamebaseToken()")

        val jsonGBToken: String? = PreferencesUtil.getString("auth_gamebase_token", null)
        // The stored token is a secret, so only whether it exists is logged.
        Logger.v("GBTokenManagerByPreferences", "Gamebase token from preference: " + (if (jsonGBToken.isNullOrEmpty()) "none" else "present"))
        // A missing or empty entry yields a default AuthGamebaseToken, so callers never get null.
        val gamebaseToken: AuthGamebaseToken =
                if (!jsonGBToken.isNullOrEmpty()) ValueObject.fromJson(
                        jsonGBToken,
                        AuthGamebaseToken::class.java
                ) else AuthGamebaseToken()

        return gamebaseToken
    }

    private fun loadLastLoggedInProvider(): String? {
        Logger.v("GBTokenManagerByPreferences", "loadLastLoggedInProvider()")
        return PreferencesUtil.getString("auth_last_logged_in_provider", null)
    }

    private fun loadLastLoggedInThirdIdPCode(configuration: Map<String, Any?>?): String? {
        Logger.v("GBTokenManagerByPreferences", "loadLastLoggedInThirdIdPCode()")
        val thirdIdPCode = PreferencesUtil.getString("auth_last_logged_in_third_idp_code", null)
        // With a null or empty configuration the result is null, but the stored code is left in
        // preferences.
        if (!thirdIdPCode.isNullOrEmpty() && configuration != null && !configuration.isEmpty()) {
            val lowerCaseThirdIdPCode: String = thirdIdPCode.lowercase(Locale.ROOT)
            // Configuration keys are matched in lower case, but the stored case is returned.
            // Stored "Foo" with key "foo" returns "Foo". With only key "bar", the entry is
            // deleted, the error is reported and null is returned.
            if (!configuration.containsKey(lowerCaseThirdIdPCode)) {
                deleteLastLoggedInThirdIdPCode()

                val message = "Invalid thirdIdPCode : $thirdIdPCode"
                Logger.e("GBTokenManagerByPreferences", message)
                reportErrorLog(message)
                return null
            }

            return thirdIdPCode
        }

        return null
    }
}
