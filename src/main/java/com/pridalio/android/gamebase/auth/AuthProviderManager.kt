/*
 * AuthProviderManager loads one AuthProvider adapter per identity provider named in the launching
 * IdP data and keeps it, with its configuration, in two maps keyed by provider name. It then
 * routes login, logout, withdraw and activity results to those adapters. initialize has to run
 * first: it stores a configuration for every map-valued entry but registers only the adapters that
 * load, and it returns a version error at the first adapter whose version differs from the SDK's.
 * Nested callback classes turn adapter results into Gamebase callbacks, with cancel reported as
 * error 3001. Later launching updates write IdP info and remote settings into the stored
 * configurations.
 */
package com.pridalio.android.gamebase.auth

import android.app.Activity
import android.content.Intent
import auth.GuestAuthProvider
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.ErrorPredicates
import com.pridalio.android.gamebase.ParameterErrors
import com.pridalio.android.gamebase.Preconditions
import com.pridalio.android.gamebase.AuthCredential
import com.pridalio.android.gamebase.AuthProviderConfiguration
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.ReflectionException
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.reportVersionMismatch
import com.pridalio.android.gamebase.resource.CoroutineLauncher
import com.pridalio.android.gamebase.resource.ReflectionHelper
import com.pridalio.android.gamebase.resource.TextUtils2
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import java.util.HashMap
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import launching.LaunchingInfoListener
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.json.JSONException

class AuthProviderManager : LaunchingInfoListener {

    /**
     * Holds only adapters that were created and initialized, while providerSettings can also hold
     * names with no adapter; this is why login reports 3202 when the settings are missing and 3002
     * when the adapter is missing.
     */
    private val providers: MutableMap<String, AuthProvider> = HashMap()
    private val providerSettings: MutableMap<String, AuthProviderConfiguration> = HashMap()

    /**
     * Passes the credential on success and drops the profile; cancel becomes error 3001 with no
     * credential, and with a null callback the result is only logged.
     */
    class LoginCallback internal constructor(private val callback: GamebaseDataCallback<AuthCredential>?) : AuthProvider.LoginCallback {
        override fun onSuccess(credential: AuthCredential, profile: AuthProviderProfile?) {
            Logger.d(TAG, "Login successful")

            callback?.onCallback(credential, null)
        }

        override fun onCancel(param: Intent?) {
            Logger.d(TAG, "Login Cancel")

            callback?.onCallback(null, GamebaseError.newError(DOMAIN, 3001))
        }

        override fun onError(error: GamebaseException) {
            Logger.w(TAG, "Login Error")

            callback?.onCallback(null, error)
        }
    }

    /**
     * s is the provider name and appears only in log text; success reports null, cancel reports
     * 3001 and an adapter error is passed on unchanged.
     */
    class LogoutCallback internal constructor(private val s: String?, private val callback: GamebaseCallback?) : AuthProvider.LogoutCallback {
        override fun onSuccess() {
            Logger.d(TAG, "Logout Success($s)")

            callback?.onCallback(null)
        }

        override fun onCancel() {
            Logger.d(TAG, "Logout Failed by cancel($s)")

            callback?.onCallback(GamebaseError.newError(DOMAIN, 3001))
        }

        override fun onError(error: GamebaseException?) {
            Logger.d(TAG, "Logout Error($s, $error)")

            callback?.onCallback(error)
        }
    }

    /**
     * Mirrors LogoutCallback for the adapter's unlink result, which withdraw uses as its outcome.
     */
    class WithdrawCallback internal constructor(private val s: String?, private val callback: GamebaseCallback?) : AuthProvider.UnlinkCallback {
        override fun onSuccess() {
            Logger.d(TAG, "Withdraw Success($s)")

            callback?.onCallback(null)
        }

        override fun onCancel() {
            Logger.d(TAG, "Withdraw Failed by cancel($s)")

            callback?.onCallback(GamebaseError.newError(DOMAIN, 3001))
        }

        override fun onError(error: GamebaseException?) {
            Logger.d(TAG, "Withdraw Error($s, $error)")

            callback?.onCallback(error)
        }
    }

    /**
     * Builds a NOT_INITIALIZED error whose appended message sets the SDK version beside the
     * adapter version under the capitalized provider name, for example "Google Provider". The same
     * message is also logged and reported as a version mismatch.
     */
    private fun createVersionError(providerName: String, authProvider: AuthProvider): GamebaseException {
        val message = "Gamebase.getSDKVersion(" + Gamebase.getSDKVersion() + ") != " + TextUtils2.capitalizeFirst(providerName) + " Provider.getAdapterVersion(" + authProvider.getAdapterVersion() + ")"
        val error = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.NOT_INITIALIZED, message)

        Logger.w(TAG, message)

        reportVersionMismatch("Check Auth Adapter Version($providerName)", message)

        return error
    }

    /**
     * Fills an anonymous HashMap subclass in its initializer. One instance is built per initialize
     * call and handed to every configuration created in that call. gbidClientId is added only when
     * the gbid entry supplied a client id, and guestAccessToken comes from guestId.
     */
    private fun createSdkInfo(isSandbox: Boolean, launchingInfo: LaunchingInfo?, idClientId: String?): Map<String, Any?> {
        return object : HashMap<String, Any?>() {
            init {
                put("appName", GamebaseSystemInfo.getInstance().appName)
                put("deviceLanguageCode", GamebaseSystemInfo.getInstance().deviceLanguageCode)
                put("displayLanguageCode", GamebaseSystemInfo.getInstance().displayLanguageCode)
                put("zoneType", GamebaseSystemInfo.getInstance().zoneType)
                put("isDebugMode", GamebaseSystemInfo.getInstance().isDebugMode)
                put("isSandbox", isSandbox)
                put("gamebaseLoginUrl", launchingInfo?.gamebaseUrl)
                put("guestAccessToken", guestId)

                if (null != idClientId) {
                    put("gbidClientId", idClientId)
                }
            }
        }
    }

    /**
     * Wraps the precondition failure as its cause in an INVALID_PARAMETER error, so the caller
     * gets a callback instead of an exception.
     */
    private fun reportInvalidParam(providerName: String, e: GamebaseException, callback: GamebaseDataCallback<AuthCredential>?) {
        Logger.d(TAG, "[$providerName] required parameter invalid", e)

        callback?.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.INVALID_PARAMETER, e))
    }

    /**
     * Writes the same section under the event key into every stored configuration, including names
     * whose adapter failed to load.
     */
    private fun dispatchEvent(event: String, section: Any?) {
        for (providerName in providerSettings.keys) {
            providerSettings[providerName]?.putInfo(event, section)
        }
    }

    /**
     * Iterates over only the names that are already configured, so new names in idpInfo are
     * ignored and a configured name that is absent receives null. A failed cast is logged and the
     * loop moves on to the next provider.
     */
    private fun applyIdpInfo(idpInfo: Map<String, Any?>) {
        for (providerName in providerSettings.keys) {
            try {
                val settings = providerSettings[providerName]
                val info = idpInfo[providerName] as Map<String, Any?>?
                settings?.setLaunchingAppIdP(info)
            } catch (e: Exception) {
                Logger.e(TAG, e.toString())
            }
        }
    }

    /**
     * Validates the name through Preconditions before the map lookup, and returns null for any
     * name that has no registered adapter.
     */
    private fun findProvider(providerName: String?): AuthProvider? {
        Preconditions.checkNotEmptyString(providerName, "providerName")
        return providers[providerName]
    }

    private fun notifyRemoteSettings(info: Map<String, Any?>) {
        dispatchEvent("launching.tcgbClient.remoteSettings", info)
    }

    @Throws(ReflectionException::class)
    private fun createProvider(providerName: String): AuthProvider {
        return try {
            // Guest is built directly. Any other name is resolved by reflection, so "Google" loads
            // com.pridalio.android.gamebase.auth.google.AuthProviderFactory and calls its static
            // create(). Every failure, including a wrong return type, is rethrown as
            // ReflectionException.
            if ("guest".equals(providerName, ignoreCase = true)) {
                return GuestAuthProvider()
            }
            val lowerCaseProviderName = providerName.lowercase()
            val clazz = ReflectionHelper.loadClass(
                    "com.pridalio.android.gamebase.auth." + lowerCaseProviderName + ".AuthProviderFactory")
            val method = clazz.getMethod("create")
            method.invoke(null) as AuthProvider
        } catch (e: Exception) {
            // AbstractMethodError is an Error, not an Exception, so it passes this catch;
            // initialize catches it separately.
            throw ReflectionException("Not supported provider($providerName)", e)
        }
    }

    /**
     * Returns null both when there is no IdP data and when every adapter passes the version check.
     * The first mismatch returns right away, so providers later in the iteration order are never
     * created.
     */
    fun initialize(activity: Activity, idpInfo: Map<String, Any?>?, config: Map<String, Any?>?, isSandbox: Boolean): GamebaseException? {
        if (null == idpInfo) {
            Logger.d(TAG, "Launching data does not have IDP information.")
            return null
        }

        val localizedStringContainer = GamebaseSystemInfo.getInstance().gamebaseLanguage.getLocalizedStringContainer()
        val launchingInformations = Gamebase.Launching.getLaunchingInformations()

        var idClientId: String? = null

        // A gbid value that is not a map, or a clientId that is not a string, throws a
        // ClassCastException that is swallowed here, and idClientId stays null.
        try {
            val gbid = idpInfo["gbid"] as Map<String, Any?>?
            idClientId = gbid?.get("clientId") as String?
        } catch (e: Exception) {
            // ignore
        }

        val message = createSdkInfo(isSandbox, launchingInformations, idClientId)
        for (providerName in idpInfo.keys) {
            // Entries whose value is not a map are skipped and get neither settings nor an
            // adapter.
            val rawInit = idpInfo[providerName] as? Map<String, Any?> ?: continue

            val initSettings = AuthProviderConfiguration(providerName, message, rawInit, config)
            initSettings.setLocalizedStringContainer(localizedStringContainer)
            // Settings are stored before the adapter is created, so a name stays configured even
            // when its module cannot be loaded.
            providerSettings[providerName] = initSettings

            try {
                val authProvider = createProvider(providerName)
                Logger.v(TAG, "authProvider.initialize($providerName)")
                authProvider.initialize(activity, initSettings)
                providers[providerName] = authProvider
                // The adapter is already registered and initialized at this point, so a mismatched
                // adapter is kept in providers even though initialize reports an error.
                if (!Gamebase.getSDKVersion().equals(authProvider.getAdapterVersion(), ignoreCase = true)) {
                    return createVersionError(providerName, authProvider)
                }
            } catch (e: ReflectionException) {
                // A missing adapter module only logs at debug level, and the loop continues with
                // the next provider.
                Logger.d(TAG, "[$providerName]: Not found the idp adapter module.")
            } catch (e: AbstractMethodError) {
                e.printStackTrace()
                Logger.w(TAG, "[" + providerName + "]: AbstractMethodError : " + e.message)
            }

        }
        return null
    }

    fun getProviderSettings(providerName: String?): AuthProviderConfiguration? {
        Preconditions.checkNotEmptyString(providerName, "providerName")
        return providerSettings[providerName]
    }

    fun getProviderProfile(providerName: String): AuthProviderProfile? {
        Preconditions.checkNotEmptyString(providerName, "providerName")
        val provider = findProvider(providerName) ?: return null
        return provider.getProfile()
    }

    fun getUserIdFor(providerName: String): String? {
        Preconditions.checkNotEmptyString(providerName, "providerName")
        val provider = findProvider(providerName) ?: return null
        return provider.getUserId()
    }

    fun getAccessToken(providerName: String): String? {
        Preconditions.checkNotEmptyString(providerName, "providerName")
        val provider = findProvider(providerName) ?: return null
        return provider.getAccessToken()
    }

    /**
     * Returns the key view of the live map, so later changes to providers show up through it.
     */
    val providerNames: Set<String>
        get() = providers.keys

    fun isLoggedOut(providerName: String?): Boolean {
        // Empty and unregistered names both count as logged out.
        if (TextUtils2.isNullOrEmpty(providerName)) {
            return true
        }

        val provider = providers[providerName] ?: return true
        return provider.isLoggedIn()
    }

    /**
     * Every registered adapter gets every activity result, and each adapter has to filter by
     * requestCode itself.
     */
    fun forwardActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        for (key in providers.keys) {
            providers[key]?.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Checks run in a fixed order, and each failure calls back once and returns. A null activity
     * or an empty name gives INVALID_PARAMETER, missing settings give 3202, a missing adapter
     * gives 3002 and a failed adapter initialization gives 3006. Only after all of these pass is
     * the shared configuration updated and authentication started.
     */
    fun login(activity: Activity?, providerName: String, additionalInfo: Map<String, Any?>?, callback: GamebaseDataCallback<AuthCredential>?) {
        Logger.d(TAG, "login()")

        if (null == activity) {
            val e = ParameterErrors.nullArgumentError("activity")
            reportInvalidParam(providerName, e, callback)
            return
        }

        if (providerName.isEmpty()) {
            val e = ParameterErrors.nullArgumentError("providerName")
            reportInvalidParam(providerName, e, callback)
            return
        }

        val initSettings = this.getProviderSettings(providerName)
        if (null == initSettings) {
            val message = "IdP info($providerName) is not exist! Check build module or Gamebase console."

            Logger.w(TAG, "Invalid provider initSettings: $message")

            callback?.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3202, message))
            return
        }

        Logger.d(TAG, "All AuthProviders : $providers")

        // get AuthProvider
        val authProvider = findProvider(providerName)
        if (null == authProvider) {
            Logger.w(TAG, "Not supported provider.")
            callback?.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3002, providerName))
            return
        }

        // check fatal error
        val error = authProvider.getError()
        // getError returns the state the adapter recorded during its own initialization; any
        // non-success result blocks the login.
        if (!GamebaseError.isSuccess(error)) {
            Logger.w(TAG, "[$providerName] initialize failed", error)
            callback?.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3006, providerName, error))
            return
        }

        // set LocalizedContainer
        initSettings.setLocalizedStringContainer(GamebaseSystemInfo.getInstance().gamebaseLanguage.getLocalizedStringContainer())

        // set UserAdditionalInfo
        initSettings.setUserAdditionalInfo(additionalInfo)

        // set ThirdIdPCode
        if (null != additionalInfo && additionalInfo.containsKey("thirdIdPCode")) {
            val thirdIdPCode = additionalInfo["thirdIdPCode"] as String?
            val thirdProvider = if (TextUtils2.isNullOrEmpty(thirdIdPCode)) null else findProvider(thirdIdPCode)

            if (TextUtils2.isNullOrEmpty(thirdIdPCode) || providerName.equals(thirdIdPCode, ignoreCase = true)) {
                initSettings.removeKey("thirdIdPCode")
                initSettings.removeKey("thirdAuthProvider")
                initSettings.removeKey("thirdAuthProviderConfiguration")
            } else {
                initSettings.setThirdIdPCode(thirdIdPCode)

                if (null != thirdProvider) {
                    initSettings.setThirdAuthProvider(thirdProvider)
                    initSettings.setThirdAuthProviderConfiguration(this.getProviderSettings(thirdIdPCode))
                } else {
                    initSettings.removeKey("thirdAuthProvider")
                    initSettings.removeKey("thirdAuthProviderConfiguration")
                }
            }
        } else {
            initSettings.removeKey("thirdIdPCode")
            initSettings.removeKey("thirdAuthProvider")
            initSettings.removeKey("thirdAuthProviderConfiguration")
        }

        // run authenticate
        authProvider.authenticate(activity, initSettings, LoginCallback(callback))
    }

    /**
     * An empty name gives 3002 with no message and an unknown adapter gives 3002 with a message.
     * An adapter initialization error is passed back as it is. activity may be null and is handed
     * to the adapter unchanged.
     */
    fun logout(activity: Activity?, providerName: String?, callback: GamebaseCallback?) {
        if (TextUtils2.isNullOrEmpty(providerName)) {
            callback?.onCallback(GamebaseError.newError(DOMAIN, 3002))
            return
        }

        Logger.d(TAG, "logout($providerName)")

        val authProvider = findProvider(providerName)
        if (null == authProvider) {
            val message = "Auth '$providerName' adapter is not exist."

            Logger.d(TAG, "Logout Error($providerName) : $message")

            callback?.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, 3002, message))

            return
        }

        val error = authProvider.getError()
        if (ErrorPredicates.isFailure(error)) {
            Logger.d(TAG, "Logout Error($providerName, $error)")

            callback?.onCallback(error)

            return
        }

        authProvider.logout(activity, LogoutCallback(providerName, callback))
    }

    /**
     * Same checks and error codes as logout, but the final step calls the adapter's unlink through
     * WithdrawCallback.
     */
    fun withdraw(activity: Activity, providerName: String?, callback: GamebaseCallback?) {
        if (TextUtils2.isNullOrEmpty(providerName)) {
            callback?.onCallback(GamebaseError.newError(DOMAIN, 3002))
            return
        }

        Logger.d(TAG, "withdraw($providerName)")

        val authProvider = findProvider(providerName)
        if (null == authProvider) {
            val message = "Auth '$providerName' adapter is not exist."

            Logger.d(TAG, "Withdraw Error($providerName) : $message")

            callback?.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, 3002, message))

            return
        }

        val error = authProvider.getError()
        if (ErrorPredicates.isFailure(error)) {
            Logger.d(TAG, "Withdraw Error($providerName, $error)")

            callback?.onCallback(error)

            return
        }

        authProvider.unlink(activity, WithdrawCallback(providerName, callback))
    }

    /**
     * Starts one async per name inside a named coroutine, and each async suspends until its logout
     * callback resumes it. awaitAll therefore waits until every provider has answered. Failures
     * are only logged, and the final callback always receives null; an empty set reaches it
     * immediately.
     */
    fun logoutAllIdPs(activity: Activity?, providerNames: Set<String>, callback: GamebaseCallback?) {
        CoroutineLauncher.launchNamed("AuthProviderManager.idPLogout") {
            // send request
            val dfds = providerNames.map { providerName ->
                async {
                    suspendCoroutine<Pair<String, GamebaseException?>> {
                        logout(activity, providerName, object : GamebaseCallback {
                            override fun onCallback(error: GamebaseException?) {
                                it.resume(providerName to error)
                            }
                        })
                    }
                }
            }

            // wait and receive responses
            val responses = dfds.awaitAll()

            // check error
            responses.filter { response ->
                response.second != null
            }.forEach { (provider, error) ->
                Logger.v(TAG, "idPLogout($provider) Failed : $error")
            }

            callback?.onCallback(null)
        }
    }

    /**
     * Same fan-out and wait as logoutAllIdPs, but each name goes through withdraw, and individual
     * failures are likewise logged and never returned.
     */
    fun withdrawAllIdPs(activity: Activity, providerNames: Set<String>, callback: GamebaseCallback?) {
        CoroutineLauncher.launchNamed("AuthProviderManager.idPWithdraw") {
            // send request
            val dfds = providerNames.map { providerName ->
                async {
                    suspendCoroutine<Pair<String, GamebaseException?>> { it ->
                        withdraw(activity, providerName, object : GamebaseCallback {
                            override fun onCallback(error: GamebaseException?) {
                                it.resume(providerName to error)
                            }
                        })
                    }
                }
            }

            // wait and receive responses
            val responses = dfds.awaitAll()

            // check error
            responses.filter { response ->
                response.second != null
            }.forEach { (provider, error) ->
                Logger.v(TAG, "idPWithdraw($provider) Failed : $error")
            }

            callback?.onCallback(null)
        }
    }

    /**
     * IdP info is applied first. Remote settings are then serialized to a JSON string, parsed back
     * into a map and dispatched to every configuration under the remoteSettings event key. A
     * JSONException is logged and leaves the configurations without that update.
     */
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        val idpInfo: Map<String, Any> = launchingInfo.getIdpInfo()
        applyIdpInfo(idpInfo)

        val remoteSettings = launchingInfo.getTcgbForceRemoteSettings()

        try {
            val jsonMap: Map<String, Any> = JsonUtil.toMap(remoteSettings?.toJsonString())
            notifyRemoteSettings(jsonMap)
        } catch (e: JSONException) {
            Logger.e(TAG, "LaunchingInfo doesn't have foreRemoteSettings field.")
        }

    }

    companion object {
        private const val TAG = "AuthProviderManager"
        private const val DOMAIN = "com.pridalio.android.gamebase.auth.AuthProviderManager"

        /**
         * Recomputed on every access as "GAMEBASE" followed by the current guestUUID;
         * createSdkInfo sends it as guestAccessToken.
         */
        @JvmStatic
        val guestId: String
            get() = "GAMEBASE" + GamebaseSystemInfo.getInstance().guestUUID
    }
}
