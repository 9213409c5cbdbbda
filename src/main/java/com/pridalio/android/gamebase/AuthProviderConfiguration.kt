/*
 * Holds one login provider's configuration in a string-keyed settings map, filled at construction
 * from SDK info, launching IdP console info and optional remote settings, then extended through
 * putInfo and the typed setters. Section getters look up a top-level entry and copy it into a new
 * LinkedHashMap, returning null when it is missing, not a Map, or holds a key of the wrong type;
 * nested maps inside are not copied. Most leaf values are read with safe casts, so a value of the
 * wrong type gives null, or false for the two flags. Console additional info is a JSON string
 * parsed on every read and merged with caller-supplied additional info in either priority order.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.resource.TextUtils2
import localization.api.LocalizedStringContainer
import org.json.JSONException
import org.json.JSONObject

class AuthProviderConfiguration(providerName: String, sdkInfo: Map<String, Any?>, launchingIdpInfo: Map<String, Any?>, remoteSettings: Map<String, Any?>?) {
    val providerName: String
    /**
     * Every value lives here under the companion keys or any key given to putInfo; section maps
     * passed to the setters are stored as given, not copied.
     */
    val settings: MutableMap<String, Any?> = HashMap()
    /**
     * Reads loginWebView nested in launchingAppIdP; null if either level is missing or not a map,
     * or if any key is neither String nor null. Null keys survive into the result.
     */
    private val loginWebView: Map<String?, Any?>?
        get() {
            if (isNotMap(settings[LAUNCHING_APP_IDP])) {
                return null
            }

            // launchingAppIdP already returns null for a non-map section, so the check above only
            // shortcuts; a section with a non-String key also ends here with null.
            val launchingAppIdPConsole = launchingAppIdP
            val payload = launchingAppIdPConsole?.get("loginWebView")
            if (payload !is Map<*, *>) {
                return null
            }

            val keys: Set<*> = payload.keys
            for (key in keys) {
                if (key != null && key !is String) return null
            }

            val result: MutableMap<String?, Any?> = LinkedHashMap(
                payload.size
            )
            for ((key, value) in payload) {
                result[(key as? String)] = value
            }
            return result
        }
    /**
     * Same pattern as the other sdk getters: an absent or non-map sdk section, or a non-String
     * value, reads as null.
     */
    val displayLanguageCode: String?
        get() {
            if (isNotMap(settings[SDK])) {
                return null
            }

            val sdkInfo = sdkInfo

            return sdkInfo?.get(DISPLAY_LANGUAGE_CODE) as? String
        }
    val gbidClientId: String?
        get() {
            if (isNotMap(settings[SDK])) {
                return null
            }

            val sdkInfo = sdkInfo

            return sdkInfo?.get(GBID_CLIENT_ID) as? String
        }
    val guestAccessToken: String?
        get() {
            if (isNotMap(settings[SDK])) {
                return null
            }

            val sdkInfo = sdkInfo

            return sdkInfo?.get(GUEST_ACCESS_TOKEN) as? String
        }
    /**
     * Unlike loginWebView, a null key also rejects the whole section here, since the result map
     * cannot hold one; an Integer key likewise gives null rather than skipping that entry.
     */
    val launchingAppIdP: Map<String, Any?>?
        get() {
            val value = settings[LAUNCHING_APP_IDP]
            if (value !is Map<*, *>) {
                return null
            }

            val result: MutableMap<String, Any?> = LinkedHashMap(
                value.size
            )
            for ((key1, value1) in value) {
                val key = key1 as? String ?: return null
                result[key] = value1
            }
            return result
        }
    val localizedStringContainer: LocalizedStringContainer?
        get() {
            val value = settings[LANGUAGE_LOCALIZED_STRING_CONTAINER]

            return value as? LocalizedStringContainer
        }

    /**
     * Maps the key field of each entry in the arrayName list to that entry's clientId. Entries
     * whose key or clientId fails the TextUtils2.isNullOrEmpty check are skipped, and a later
     * entry overwrites an earlier one with the same key: entries a to 1 then a to 2 give {a=2}. A
     * missing section or array gives an empty map.
     */
    fun getClientIdMap(arrayName: String, key: String): Map<String?, String?> {
        val launchingConsole = launchingAppIdP
        val lookupTable: MutableMap<String?, String?> = HashMap()

        if (launchingConsole == null) {
            return lookupTable
        }

        if (!launchingConsole.containsKey(arrayName)) {
            return lookupTable
        }

        // This cast checks only that the value is a List; an element that is not a Map, or a key
        // or clientId that is not a String, throws ClassCastException inside the loop.
        val list = launchingConsole[arrayName] as List<Map<String, Any>>?
            ?: return lookupTable

        for (map in list) {
            when {
                TextUtils2.isNullOrEmpty(map[key] as String?) -> {
                    continue
                }
                TextUtils2.isNullOrEmpty(map["clientId"] as String?) -> {
                    continue
                }
                else -> {
                    lookupTable[map[key] as String?] = map["clientId"] as String?
                }
            }
        }
        return lookupTable
    }

    val gamebaseLoginUrl: String?
        get() {
            if (isNotMap(settings[SDK])) {
                return null
            }

            val sdkInfo = sdkInfo

            return sdkInfo?.get(GAMEBASE_LOGIN_URL) as? String
        }
    val title: String?
        get() {
            val webView = loginWebView

            return webView?.get("title") as? String
        }
    /**
     * Server colors go through normalizeColor before use, so callers get the alpha-first form.
     */
    val titleBgColor: String?
        get() {
            val webView = loginWebView

            return normalizeColor(webView?.get("titleBgColor") as? String)
        }
    val titleTextColor: String?
        get() {
            val webView = loginWebView

            return normalizeColor(webView?.get("titleTextColor") as? String)
        }
    val serviceId: String?
        get() {
            if (isNotMap(settings[LAUNCHING_APP_IDP])) {
                return null
            }

            val launchingAppIdPInfo = launchingAppIdP

            return launchingAppIdPInfo?.get("serviceId") as? String
        }
    /**
     * Keys of the log map are not checked: a non-String key becomes a null key, and several such
     * keys collapse into one, with the last value winning.
     */
    val logSettings: Map<String?, Any?>?
        get() {
            if (isNotMap(settings[LAUNCHING_TCGB_REMOTE_SETTINGS])) {
                return null
            }

            val remoteSettings = remoteSettings ?: return null

            val log = remoteSettings["log"]
            if (log !is Map<*, *>) {
                return null
            }

            val deep: MutableMap<String?, Any?> = LinkedHashMap(
                log.size
            )
            for ((key, value) in log) {
                deep[(key as? String)] = value
            }
            return deep
        }
    /**
     * Returns null when any key is neither String nor null, so logSettings also returns null in
     * that case.
     */
    val remoteSettings: Map<String?, Any?>?
        get() {
            val value = settings[LAUNCHING_TCGB_REMOTE_SETTINGS]
            if (value !is Map<*, *>) {
                return null
            }

            val keys = value.keys
            for (key in keys) {
                if (key != null && key !is String) return null
            }

            val result: MutableMap<String?, Any?> = LinkedHashMap(
                value.size
            )
            for ((key, value1) in value) {
                result[(key as String?)] = value1
            }
            return result
        }
    val sdkInfo: Map<String, Any?>?
        get() {
            val value = settings[SDK]
            if (value !is Map<*, *>) {
                return null
            }

            val result: MutableMap<String, Any?> = LinkedHashMap(
                value.size
            )
            for ((key1, value1) in value) {
                val key = key1 as? String ?: return null
                result[key] = value1
            }
            return result
        }
    val tokenKind: String?
        get() {
            val value = settings[TOKEN_KIND]

            return value as? String
        }
    /**
     * Object values stored by the setters below are read back with safe casts, so a different type
     * under the key reads as null.
     */
    val thirdAuthProvider: AuthProvider?
        get() {
            val value = settings[THIRD_AUTH_PROVIDER]

            return value as? AuthProvider
        }
    val thirdAuthProviderConfiguration: AuthProviderConfiguration?
        get() {
            val value = settings[THIRD_AUTH_PROVIDER_CONFIGURATION]

            return value as? AuthProviderConfiguration
        }
    val thirdIdPCode: String?
        get() {
            val value = settings[THIRD_IDP_CODE]

            return value as? String
        }
    val userAdditionalInfo: Map<String?, Any?>?
        get() {
            val value = settings[USER_ADDITIONAL_INFO]
            if (value !is Map<*, *>) {
                return null
            }

            val keys = value.keys
            for (key in keys) {
                if (key != null && key !is String) return null
            }

            val result: MutableMap<String?, Any?> = LinkedHashMap(
                value.size
            )
            for ((key, value1) in value) {
                result[(key as? String)] = value1
            }
            return result
        }

    fun setLocalizedStringContainer(localizedStringContainer: LocalizedStringContainer?) {
        settings[LANGUAGE_LOCALIZED_STRING_CONTAINER] = localizedStringContainer
    }

    fun setThirdAuthProvider(thirdAuthProvider: AuthProvider?) {
        settings[THIRD_AUTH_PROVIDER] = thirdAuthProvider
    }

    fun setThirdAuthProviderConfiguration(authProviderConfiguration: AuthProviderConfiguration?) {
        settings[THIRD_AUTH_PROVIDER_CONFIGURATION] = authProviderConfiguration
    }

    /**
     * Null values and empty keys are ignored, so this can neither store null nor clear a key;
     * removeKey does that. Any existing key, including the ones the getters read, is overwritten.
     */
    fun putInfo(key: String, value: Any?) {
        if (value == null || key.isEmpty()) {
            return
        }

        settings[key] = value
    }

    /**
     * Null and empty keys are ignored; removing a section key makes its getters return null or an
     * empty map.
     */
    fun removeKey(key: String?) {
        if (key == null || key.isEmpty()) {
            return
        }

        settings.remove(key)
    }

    val clientId: String?
        get() {
            if (isNotMap(settings[LAUNCHING_APP_IDP])) {
                return null
            }

            val launchingAppIdPInfo = launchingAppIdP

            return launchingAppIdPInfo?.get("clientId") as? String
        }

    fun setTokenKind(tokenKind: String?) {
        settings[TOKEN_KIND] = tokenKind
    }

    /**
     * Serializes settings through JsonUtil; if that throws JSONException, the text null is
     * returned instead.
     */
    override fun toString(): String {
        return try {
            (JsonUtil.toJSONObject(settings) as JSONObject).toString()
        } catch (e: JSONException) {
            "null"
        }
    }

    val clientSecret: String?
        get() {
            if (isNotMap(settings[LAUNCHING_APP_IDP])) {
                return null
            }

            val launchingAppIdPInfo = launchingAppIdP

            return launchingAppIdPInfo?.get("clientSecret") as? String
        }

    fun setThirdIdPCode(thirdIdPCode: String?) {
        settings[THIRD_IDP_CODE] = thirdIdPCode
    }

    /**
     * Unlike the section setters below, null here removes the entry instead of keeping the
     * previous value.
     */
    fun setUserAdditionalInfo(userAdditionalInfo: Map<String, Any?>?) {
        if (userAdditionalInfo == null) {
            settings.remove(USER_ADDITIONAL_INFO)
        } else {
            settings[USER_ADDITIONAL_INFO] = userAdditionalInfo
        }
    }

    /**
     * Parses the additional string from launchingAppIdP as JSON on every read. A missing string
     * gives an empty map. A failed parse is logged, except NullPointerException, which is dropped
     * silently, and then also gives an empty map, so the result is never null.
     */
    val additionalInfo: Map<String?, Any?>
        get() {
            if (isNotMap(settings[LAUNCHING_APP_IDP])) {
                return HashMap()
            }

            val launchingAppIdP = launchingAppIdP
            // A non-String additional value is treated like a missing one and gives an empty map.
            val additionalInfo = launchingAppIdP?.get("additional") as? String

            var result: Map<String?, Any?>? = null
            try {
                result = if (additionalInfo == null) HashMap() else JsonUtil.toMap(additionalInfo)
            } catch (e: NullPointerException) {
                // pass
            } catch (e: JSONException) {
                Logger.w(
                    TAG,
                    "[$providerName]: Launching Idp Console Additional Information is invalid."
                )
                Logger.w(TAG, e.toString())
            } catch (e: Exception) {
                Logger.w(
                    TAG,
                    "[$providerName]: Unexpected exception from getting additional information."
                )
                Logger.w(TAG, e.toString())
            }
            return result ?: mapOf()
        }

    /**
     * Console additional info is put last, so it wins clashes: user {lang=en} with console
     * {lang=ko} gives lang=ko.
     */
    val combinedInfo: Map<String?, Any?>
        get() {
            val userAdditionalInfo = userAdditionalInfo
            val combinedInfo = if (userAdditionalInfo != null) {
                HashMap(userAdditionalInfo)
            } else {
                HashMap()
            }
            combinedInfo.putAll(additionalInfo)
            return combinedInfo
        }

    /**
     * Same merge in the other order, so user info wins: the same inputs give lang=en.
     */
    val combinedInfoReversed: Map<String?, Any?>
        get() {
            val result = HashMap(additionalInfo)
            val userInfo = userAdditionalInfo
            if (userInfo != null) {
                result.putAll(userInfo)
            }
            return result
        }

    val appName: String?
        get() {
            if (isNotMap(settings[SDK])) {
                return null
            }

            val sdkInfo = sdkInfo

            return sdkInfo?.get(APP_NAME) as? String
        }
    val deviceLanguageCode: String?
        get() {
            if (isNotMap(settings[SDK])) {
                return null
            }

            val sdkInfo = sdkInfo

            return sdkInfo?.get(DEVICE_LANGUAGE_CODE) as? String
        }
    /**
     * A missing section, a missing key or a non-Boolean value all read as false.
     */
    val isDebugMode: Boolean
        get() {
            val sdkInfo = sdkInfo
            return sdkInfo?.get(IS_DEBUG_MODE) as? Boolean ?: false
        }
    val isSandbox: Boolean
        get() {
            val sdkInfo = sdkInfo
            return sdkInfo?.get(IS_SANDBOX) as? Boolean ?: false
        }
    val zoneType: String?
        get() {
            if (isNotMap(settings[SDK])) {
                return null
            }

            val sdkInfo = sdkInfo

            return sdkInfo?.get(ZONE_TYPE) as? String
        }

    val callbackUrl: String?
        get() {
            if (isNotMap(settings[LAUNCHING_APP_IDP])) {
                return null
            }

            val launchingAppIdPInfo = launchingAppIdP

            return launchingAppIdPInfo?.get("callbackUrl") as? String
        }

    /**
     * Null is ignored and keeps any earlier section; setSdkInfo and setLaunchingAppIdP behave the
     * same way.
     */
    fun setRemoteSettings(remoteSettings: Map<String, Any?>?) {
        if (remoteSettings == null) {
            return
        }

        settings[LAUNCHING_TCGB_REMOTE_SETTINGS] = remoteSettings
    }

    fun setSdkInfo(sdkInfo: Map<String, Any?>?) {
        if (sdkInfo == null) {
            return
        }

        settings[SDK] = sdkInfo
    }

    fun setLaunchingAppIdP(launchingConsole: Map<String, Any?>?) {
        if (launchingConsole == null) {
            return
        }

        settings[LAUNCHING_APP_IDP] = launchingConsole
    }

    /**
     * Every '#' is stripped first, so #112233 and 112233 both give #FF112233; an eight-digit
     * 11223344 gives #44112233. Any other length is logged and returned unchanged, '#' included.
     */
    private fun normalizeColor(color: String?): String? {
        if (color == null) {
            return null
        }

        val colorWithoutSharp = color.replace("#", "")
        if (colorWithoutSharp.length == 6) {
            // Add alpha always FF
            return "#FF$colorWithoutSharp"
        }

        if (colorWithoutSharp.length == 8) {
            // Change alpha position
            // #RRGGBBAA -> #AARRGGBB
            val color1 = colorWithoutSharp.substring(0, 6)
            val alpha = colorWithoutSharp.substring(6, 8)
            return "#$alpha$color1"
        }

        Logger.w(TAG, "Can't convert server color($color) to Android Color.")
        return color
    }

    companion object {
        const val GAMEBASE: String = "GAMEBASE"

        private const val TAG: String = "AuthProviderConfiguration"

        const val USER_ADDITIONAL_INFO: String = "user.additionalInfo"
        const val LAUNCHING_APP_IDP: String = "launching.app.idP"
        const val LAUNCHING_TCGB_REMOTE_SETTINGS: String = "launching.tcgbClient.remoteSettings"

        const val SDK: String = "sdk"
        const val APP_NAME: String = "appName"
        const val DEVICE_LANGUAGE_CODE: String = "deviceLanguageCode"
        const val DISPLAY_LANGUAGE_CODE: String = "displayLanguageCode"
        const val ZONE_TYPE: String = "zoneType"
        const val IS_DEBUG_MODE: String = "isDebugMode"
        const val GUEST_ACCESS_TOKEN: String = "guestAccessToken"
        const val IS_SANDBOX: String = "isSandbox"
        const val GBID_CLIENT_ID: String = "gbidClientId"
        const val GAMEBASE_LOGIN_URL: String = "gamebaseLoginUrl"

        const val THIRD_IDP_CODE: String = "thirdIdPCode"

        const val THIRD_AUTH_PROVIDER: String = "thirdAuthProvider"
        const val THIRD_AUTH_PROVIDER_CONFIGURATION: String = "thirdAuthProviderConfiguration"
        const val CLIENT_ID: String = "clientId"

        const val TOKEN_KIND: String = "tokenKind"
        const val LANGUAGE_LOCALIZED_STRING_CONTAINER: String = "language.localizedstringcontainer"
    }

    /**
     * Runs after the settings initializer above it, so the setters can write into the map; moving
     * this block above that declaration would leave settings uninitialized when they run. Null
     * sdk, launching or remote info leaves that section absent.
     */
    init {
        Preconditions.checkNotEmptyString(providerName, "providerName")
        this.providerName = providerName

        setSdkInfo(sdkInfo)
        setLaunchingAppIdP(launchingIdpInfo)
        setRemoteSettings(remoteSettings)
    }

    /**
     * True for null or for any value that is not a Map, whatever its key and value types.
     */
    private fun isNotMap(o: Any?): Boolean {
        return o == null || o !is Map<*, *>
    }
}
