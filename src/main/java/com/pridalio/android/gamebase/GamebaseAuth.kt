/*
 * Gathers the SDK's authentication calls into one singleton: IdP login, login with a stored
 * Gamebase token, adding and removing IdP mappings, logout, withdrawal, temporary withdrawal and
 * transfer accounts. initialize must run first. It builds the provider manager, the session store
 * and its strategy, and the request objects; a public call that finds its own one null answers
 * NOT_INITIALIZED instead. Login and mapping calls share one AtomicBoolean lock, taken with
 * compareAndSet and released by the wrappers from wrapCallback, which also record the last auth
 * exception. Results return through callback classes into the save helpers here, which update the
 * in-memory AuthToken, the token manager and preferences, then notify AuthTokenCallback listeners.
 */
package com.pridalio.android.gamebase

import observer.LaunchingInfoObserver

import app.auth.login.AuthLogin
import app.auth.login.DefaultAuthLogin
import auth.mapping.AuthMappingApi
import auth.mapping.AuthMappingImpl
import session.AuthStrategy
import session.SessionStore
import session.SessionStoreFactory
import transfer.TransferAccountApi
import transfer.TransferAccountImpl
import auth.callbacks.AuthCallback
import auth.callbacks.AuthTokenCallback

import com.pridalio.android.gamebase.auth.AuthProviderManager
import com.pridalio.android.gamebase.auth.data.AuthGamebaseToken
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.data.BanInfo
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo
import com.pridalio.android.gamebase.auth.logout.AuthLogout
import com.pridalio.android.gamebase.auth.logout.Logoutable
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket
import com.pridalio.android.gamebase.auth.strategy.GBTokenManagerByPreferences
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration
import com.pridalio.android.gamebase.auth.withdrawal.AuthWithdrawImpl
import com.pridalio.android.gamebase.auth.withdrawal.TemporaryWithdrawable
import com.pridalio.android.gamebase.auth.withdrawal.Withdrawable
import com.pridalio.android.gamebase.ban.BanInfoHandler
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.resource.CoroutineLauncher
import com.pridalio.android.gamebase.resource.TextUtils2
import com.pridalio.android.gamebase.ui.GamebaseProgress

import android.app.Activity
import android.content.Intent

import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONException

/**
 * Authentication (login, logout, etc.) related API.
 */
object GamebaseAuth : LaunchingInfoObserver() {
    /**
     * Log tag, also used as the name of the GamebaseProgress created in initialize.
     */
    private const val TAG = "GamebaseAuth"
    /**
     * Error domain passed to every GamebaseError built in this object.
     */
    private const val DOMAIN = "com.pridalio.android.gamebase.GamebaseAuth"

    /**
     * Assigned in initialize before its own initialization runs, so it stays set even when that
     * initialization fails. Every use checks it for null first.
     */
    private var providerManager: AuthProviderManager? = null
    /**
     * Created in initialize and reached only through safe calls, so before initialize the token
     * and last-user writes that go through it are skipped.
     */
    private var sessionStore: SessionStore? = null
    /**
     * In-memory token behind userId, accessToken and isLoggedIn. Clearing installs an empty
     * AuthToken instead of null, and ensureAuthToken replaces the initial null on first read.
     */
    private var authToken: AuthToken? = null
    /**
     * Written by every wrapped callback, with null on success; getBanInfo reads it.
     */
    private var lastAuthException: GamebaseException? = null
    /**
     * Copied from initialize. When false, ban errors skip the dialog and go straight to the
     * callback.
     */
    private var banDialogEnabled = false
    /**
     * Created in initialize, so before that showProgress and dismissProgress find null and do
     * nothing.
     */
    internal var progress: GamebaseProgress? = null
    /**
     * Read and reset by addMappingWithProvider and addMappingForciblyWithIdP; set from outside
     * through setNeedLogoutBeforeLogin.
     */
    private var needLogoutBeforeLogin = false
    /**
     * This request object and the ones below are created together in initialize; each public call
     * checks only its own one for null.
     */
    private var loginRequester: AuthLogin? = null
    private var mappingRequester: AuthMappingApi? = null
    private var logoutable: Logoutable? = null
    /**
     * Points to the same AuthWithdrawImpl instance as temporaryWithdrawable once initialize has
     * run.
     */
    private var withdrawable: Withdrawable? = null
    private var temporaryWithdrawable: TemporaryWithdrawable? = null
    private var transferAccountRequester: TransferAccountApi? = null
    /**
     * Starts with a preference-backed token manager, so the last logged-in provider and stored
     * tokens can be read before initialize, which replaces it with the session store's strategy.
     * Token-manager calls here use !!, so the field must stay non-null.
     */
    private var authStrategy: AuthStrategy? = GBTokenManagerByPreferences()

    /**
     * Shows ban dialogs and receives the activity results forwarded from onActivityResult.
     */
    private val banInfoHandler = BanInfoHandler()
    /**
     * Held from the start of a login or mapping call until its wrapped callback runs; a second
     * call meanwhile gets error 3010.
     */
    private val loginInProgress = AtomicBoolean(false)
    /**
     * A copy-on-write set, so listeners can be added or removed while notifyAuthListeners
     * iterates, and a listener added twice is stored once.
     */
    private val authEventListeners =
        CopyOnWriteArraySet<AuthCallback>()

    /**
     * The getter goes through ensureAuthToken, so before any login it reads an empty AuthToken
     * instead of dereferencing null.
     */
    val userId: String?
        /**
         * Get user ID. that is currently logged in.<BR></BR>
         *
         *
         *
         * If the return value is null or an empty string "" that means you are not logged in.
         *
         * @return Currently logged-in user ID
         */
        get() = ensureAuthToken().getUserId()
    /**
     * Get access token. that is currently logged-in.<BR></BR>
     *
     *
     *
     * If the return value is null or an empty string "" that means you are not logged in.
     *
     * @return Currently logged-in access token
     */
    val accessToken: String?
        get() = ensureAuthToken().getAccessToken()
    /**
     * Get the IdP code(key) list of the current auth token.
     *
     * @return IdP code(key) list
     */
    val authMappingInfoKeyList: List<String>?
        get() = ensureAuthToken().getAuthMappingInfoKeyList()

    /**
     * Save GamebaseToken.
     */
    private fun saveGamebaseToken(token: AuthGamebaseToken) {
        // Writes through the current strategy's token manager, which after initialize belongs to
        // the session store's strategy rather than the default one.
        authStrategy!!.getTokenManager().saveGamebaseToken(token)
    }

    /**
     * Save AuthToken.
     */
    private fun saveAuthToken(token: AuthToken) {
        // A non-null token takes the branch of updateAuthToken that stores it in memory and in the
        // session strategy; the user-ID argument is then never read.
        updateAuthToken(token, null)
    }

    /**
     * Ensure AuthToken is not null.
     */
    private fun ensureAuthToken(): AuthToken {
        // Reads the field once so the null check and the return see the same value. The field is
        // written back every time, and because every other assignment here is also non-null,
        // authToken stays non-null after the first call.
        var token = authToken
        if (token == null) {
            token = AuthToken()
        }
        authToken = token
        return token
    }

    /**
     * Every update first overwrites the stored Gamebase token with an empty one. A non-null token
     * becomes current and is saved through the session strategy. Null installs an empty AuthToken
     * and, if a user ID is given, records it as the last logged-in user: clearing with "u1" leaves
     * isLoggedIn false while the strategy still holds u1.
     */
    private fun updateAuthToken(token: AuthToken?, lastLoggedInUserId: String?) {
        // Reset GamebaseToken.
        saveGamebaseToken(AuthGamebaseToken())

        if (token != null) {
            authToken = token
            sessionStore?.getStrategy()?.saveToken(token)
        } else {
            authToken = AuthToken()
            if (!TextUtils2.isNullOrEmpty(lastLoggedInUserId)) {
                sessionStore?.getStrategy()?.setLastLoggedInUserId(lastLoggedInUserId!!)
            }
        }
    }

    /**
     * Logs a warning and returns error 3202 with the provider name appended. Login uses it when no
     * provider settings are found.
     */
    private fun newIdpInfoNotExistException(providerName: String?): GamebaseException {
        val error = "IdP info($providerName) is not exist! Check build module or Gamebase console."
        Logger.w(TAG, "Invalid provider initSettings: $error")
        return GamebaseError.newErrorWithAppendMessage(DOMAIN, 3202, error)
    }

    /**
     * Clear AuthToken.
     */
    private fun resetAuthToken(userId: String?) {
        // Clears first, then tells listeners about the now-empty token with null provider and
        // user.
        clearAuthToken(userId)
        notifyAuthListeners(authToken ?: AuthToken(), null, null)
    }

    /**
     * Accepts null, so calls made before initialize do nothing.
     */
    private fun dismissProgress(progress: GamebaseProgress?) {
        if (progress != null) {
            progress.dismiss()
        }
    }

    /**
     * Reads the stored Gamebase token through the current strategy's token manager.
     */
    private fun getAuthGamebaseToken(): AuthGamebaseToken? {
        return authStrategy!!.getTokenManager().getGamebaseToken()
    }

    private fun showProgress(
        progress: GamebaseProgress?,
        activity: Activity,
        parameters: Map<String, Any?>?
    ) {
        // The progress is shown unless "show_loading_animation" is given and is not true.
        if (parameters != null && parameters.isNotEmpty() && parameters.containsKey("show_loading_animation")) {
            // A value that is not a Boolean counts as not true, so the string "true" also hides
            // the progress.
            if (parameters["show_loading_animation"] as? Boolean != true) {
                return
            }
        }
        if (progress != null) {
            progress.showDefault(activity)
        }
    }

    /**
     * Takes the same steps as resetAuthToken. onWithdrawFinished calls it after the server
     * withdrawal succeeds.
     */
    private fun clearAuthTokenForUser(userId: String?) {
        clearAuthToken(userId)
        notifyAuthListeners(authToken ?: AuthToken(), null, null)
    }

    /**
     * Runs the login job whatever the IdP logout reported; the exception is never inspected.
     */
    private fun runLoginJobAfterLogout(loginAndMappingJob: Runnable, exception: GamebaseException?) {
        loginAndMappingJob.run()
    }

    /**
     * Handles the IdP UI result for addMappingWithProvider. A provider error is passed on
     * unchanged and missing settings become error 3202; otherwise the credential is mapped onto
     * the current user. The user ID and access token are read after the IdP UI has returned, and
     * each becomes an empty string if it is null by then.
     */
    private fun onProviderLoginResult(
        providerName: String,
        wrappedDataCallback: GamebaseDataCallback<AuthToken>,
        activity: Activity,
        credential: AuthCredential?,
        exception: GamebaseException?
    ) {
        if (exception != null) {
            Logger.d(TAG, "Login to provider $providerName failed.")
            wrappedDataCallback.onCallback(null, exception)
            return
        }

        val authProviderConfiguration = findProvider(providerName)
        if (authProviderConfiguration == null) {
            wrappedDataCallback.onCallback(
                null, newIdpInfoMissingException(
                    providerName
                )
            )
            return
        }
        val currentUserId =
            userIdOrEmpty
        val currentUserAccessToken =
            accessTokenOrEmpty
        startMappingLogin(
            activity,
            providerName,
            currentUserId,
            currentUserAccessToken,
            authProviderConfiguration,
            credential!!,
            wrappedDataCallback
        )
    }

    /**
     * Returns null both before initialize and when the provider has no settings. Callers report
     * either case as error 3202.
     */
    private fun findProvider(providerName: String?) =
        providerManager?.getProviderSettings(providerName)

    /**
     * Follows the same steps as onProviderLoginResult, but maps the credential by force with the
     * given forcing mapping key.
     */
    private fun onForcingProviderLoginResult(
        providerName: String,
        wrappedDataCallback: GamebaseDataCallback<AuthToken>,
        activity: Activity,
        forcingMappingKey: String,
        credential: AuthCredential?,
        exception: GamebaseException?
    ) {
        if (exception != null) {
            Logger.d(TAG, "Login to provider $providerName failed.")
            wrappedDataCallback.onCallback(null, exception)
            return
        }

        val authProviderConfiguration = findProvider(providerName)
        if (authProviderConfiguration == null) {
            wrappedDataCallback.onCallback(
                null, newIdpInfoMissingException(
                    providerName
                )
            )
            return
        }
        Logger.v(TAG, "authProviderConfiguration: $authProviderConfiguration")
        val currentUserId =
            userIdOrEmpty
        val currentUserAccessToken =
            accessTokenOrEmpty
        startForcingMappingLogin(
            activity,
            providerName,
            currentUserId,
            currentUserAccessToken,
            forcingMappingKey,
            authProviderConfiguration,
            credential!!,
            wrappedDataCallback
        )
    }

    /**
     * Packs the provider name, third IdP code, sub code and extra params into an
     * AddMappingWithIdPCallback, which receives the mapping response and ends in the wrapped
     * callback.
     */
    private fun newMappingCallback(
        providerName: String?,
        thirdIdPCode: String?,
        subCode: String?,
        extraParams: Map<String, Any>?,
        wrappedDataCallback: GamebaseDataCallback<AuthToken>
    ): AuthMappingApi.AddMappingCallback {
        return AddMappingWithIdPCallback(
            providerName,
            thirdIdPCode,
            subCode,
            extraParams,
            wrappedDataCallback
        )
    }

    /**
     * Handles the IdP UI result for loginWithProvider. A non-empty additionalProviderInfo is
     * merged with the credential's params into a new AuthCredential. The credential params go in
     * last and win on a shared key: {a:1} plus {a:2, b:3} gives {a:2, b:3}.
     */
    private fun onProviderLoginWithMap(
        providerName: String,
        wrappedDataCallback: GamebaseDataCallback<AuthToken>,
        additionalProviderInfo: Map<String, Any?>?,
        activity: Activity,
        credential: AuthCredential?,
        exception: GamebaseException?
    ) {
        if (exception != null) {
            Logger.d(TAG, "Login to provider $providerName failed.")
            wrappedDataCallback.onCallback(null, exception)
            return
        }

        val authProviderConfiguration = findProvider(providerName)
        if (authProviderConfiguration == null) {
            wrappedDataCallback.onCallback(
                null, newIdpInfoMissingException(
                    providerName
                )
            )
            return
        }
        var loginCredential = credential
        if (additionalProviderInfo != null && !additionalProviderInfo.isEmpty()) {
            val params: MutableMap<String, Any?> =
                LinkedHashMap()
            params.putAll(additionalProviderInfo)
            params.putAll(loginCredential!!.params)
            loginCredential = AuthCredential(params)
        }
        startProviderLogin(
            activity,
            providerName,
            authProviderConfiguration,
            loginCredential!!,
            wrappedDataCallback
        )
    }

    /**
     * Login success processing.
     */
    private fun onLoginSuccess(
        providerName: String?,
        token: AuthToken
    ) {
        // Records the provider as last logged in without a user ID, stores the token, then
        // notifies listeners, so listeners see the saved state. Code elsewhere in the package
        // reaches it through saveLoggedInTokenFor.
        setLastLoggedInProvider(providerName, null)
        saveAuthToken(token)
        notifyAuthListeners(token, providerName, null)
    }

    /**
     * Reads the stored login key from the current strategy's token manager.
     */
    fun getStoredLoginKey(): String? {
        return authStrategy!!.getTokenManager().getStoredLoginKey()
    }

    private fun handleGuestMapping(
        lastLoginKey: String?,
        authToken: AuthToken,
        userId: String?,
        subCode: String?,
        extraParams: Map<String, Any>?
    ) {
        // The full login state is saved, with lastLoginKey as the provider, only when the last
        // provider is guest in any letter case. In every case the in-memory token then takes the
        // mapping list of the given token.
        val lastLoggedInProvider = getLastLoggedInProvider()
        if (!TextUtils2.isNullOrEmpty(lastLoggedInProvider) && lastLoggedInProvider.equals(
                "guest",
                ignoreCase = true
            )
        ) {
            saveLoginState(
                lastLoginKey,
                authToken,
                userId,
                subCode,
                extraParams
            )
        }
        ensureAuthToken().setAuthMappingList(authToken.getAuthMappingList())
    }

    private fun logMaskedParam(paramName: String, paramValue: String?) {
        // Logs only whether a value is present: any non-null value, the empty string included,
        // prints as ####.
        Logger.d(
            TAG,
            paramName + ": " + (if (paramValue != null) "####" else "null")
        )
    }

    /**
     * Returns a valid access token if the user is logged in, otherwise returns an empty string.
     *
     * @return Returns a valid access token if the user is logged in, otherwise returns an empty string.
     */
    private val accessTokenOrEmpty: String
        /**
         * Turns a null access token into an empty string, because the request methods need a
         * non-null String.
         */
        private get() {
            val accessToken =
                accessToken
            return accessToken ?: ""
        }

    /**
     * Returns the user ID if the user is logged in. otherwise returns an empty string.
     *
     * @return Returns the user ID if the user is logged in. otherwise returns an empty string.
     */
    private val userIdOrEmpty: String
        /**
         * Applies the same null-to-empty rule to the user ID.
         */
        private get() {
            val userId =
                userId
            return userId ?: ""
        }

    /**
     * Initializes the IdP providers and the auth API requesters from the launching information.
     */
    fun initialize(
        activity: Activity,
        launchingInfo: LaunchingInfo,
        usePlayServiceCenter: Boolean,
        isBanDialogEnabled: Boolean,
        isTestEnv: Boolean
    ): GamebaseException? {

        // The steps run in a fixed order. Force-remote settings are parsed, then the provider
        // manager is built and initialized. Only when that succeeds are the lock, progress, token,
        // session store, strategy and request objects reset. A failure returns the error and
        // leaves those fields unchanged; success returns null.
        val authProviderInfo = launchingInfo.idpInfo

        var forceRemoteSettingsMap: Map<String, Any>? = null

        // The force-remote settings are optional. A missing object or a failed conversion only
        // logs, and the map stays null.
        try {
            val launchingForceRemoteSettings = launchingInfo.tcgbForceRemoteSettings
            if (launchingForceRemoteSettings != null) {
                forceRemoteSettingsMap = JsonUtil.toMap(launchingForceRemoteSettings.toJsonString())
            } else {
                Logger.w(TAG, "Launching does not have forceRemoteSettings information.")
            }
        } catch (e: Exception) {
            Logger.w(TAG, "Launching does not have forceRemoteSettings information.")
            Logger.i(TAG, e.toString())
        }

        val providerManager = AuthProviderManager()
        // Checked after the manager is built but before it is stored, so this error leaves
        // providerManager as it was.
        if (activity.applicationContext == null) {
            return ParameterErrors.nullArgumentError("applicationContext")
        }
        // Stored before its own initialization, so a failed initialize still leaves this new
        // manager in place.
        this.providerManager = providerManager
        val error = providerManager.initialize(
            activity,
            authProviderInfo,
            forceRemoteSettingsMap,
            usePlayServiceCenter
        )
        if (ErrorPredicates.isFailure(error)) {
            return error
        }
        banDialogEnabled = isBanDialogEnabled
        // A repeated initialize clears any lock left by an earlier call.
        loginInProgress.set(false)
        progress = GamebaseProgress(TAG)
        // Starts with an empty token. No stored session is loaded into memory here.
        authToken = AuthToken()

        val socket = GamebaseWebSocket.getInstance()
        val apiVersion = GamebaseSystemInfo.getInstance().getServerApiVersion()
        val appId = GamebaseSystemInfo.getInstance().getAppId()

        sessionStore = SessionStoreFactory.create(
            activity, socket, apiVersion, appId, isTestEnv
        )
        // From here on, token-manager calls use the session store's strategy instead of the
        // default preference one.
        authStrategy = sessionStore!!.getStrategy()
        // Initialized with the IdP info; the completion lambda ignores the result.
        authStrategy!!.initialize(authProviderInfo) { }

        loginRequester = DefaultAuthLogin(
            socket,
            apiVersion,
            appId
        )
        mappingRequester = AuthMappingImpl(socket, apiVersion, appId)
        logoutable = AuthLogout(socket, apiVersion, appId)
        // One instance serves both withdrawable and temporaryWithdrawable.
        val authWithdrawImpl =
            AuthWithdrawImpl(socket, apiVersion, appId)
        withdrawable = authWithdrawImpl
        temporaryWithdrawable = authWithdrawImpl
        transferAccountRequester = TransferAccountImpl(
            socket,
            apiVersion,
            appId
        )
        return null
    }

    fun transferAccountWithIdPLogin(
        accountId: String,
        accountPassword: String,
        callback: GamebaseDataCallback<AuthToken>
    ) {
        // Trades an account ID and password for a login that uses the guest provider's settings,
        // with the stored guest ID as the credential's access token. It is allowed when logged out
        // or logged in as guest. Any other provider gets error 9 with that provider's name
        // appended. This call does not take loginInProgress.
        Logger.d(TAG, "transferAccountWithIdPLogin()")
        val wrappedDataCallback =
            wrapCallback(callback)
        // When the pre-login state is normal login or idp login, inform the user that account transfer is not possible.
        if (isLoggedIn && !getLastLoggedInProvider().equals(
                "guest",
                ignoreCase = true
            )
        ) {
            val error = GamebaseError.newErrorWithAppendMessage(
                DOMAIN,
                9,
                getLastLoggedInProvider()
            )
            Logger.w(TAG, error.message)
            wrappedDataCallback.onCallback(null, error)
            return
        }
        // Looked up before the credential is built but checked only after the logging, so the
        // guest ID is logged even when the settings are missing.
        val authProviderConfiguration = findProvider("guest")
        // Convert the guest access token to credential.
        logMaskedParam("accessToken", if (isLoggedIn) accessToken else null)
        val guestAccessToken =
            AuthProviderManager.guestId
        logMaskedParam("Guest IdP access token", guestAccessToken)
        val credential = AuthCredential("guest", guestAccessToken, null)
        if (authProviderConfiguration == null) {
            wrappedDataCallback.onCallback(
                null, newIdpInfoNotExistException(
                    "guest"
                )
            )
            return
        }
        if (transferAccountRequester != null) {
            // WebSocketAwareAuthCallback receives the response with "guest" as the provider name.
            transferAccountRequester!!.requestTransferAccountWithIdpLogin(
                accountId,
                accountPassword,
                authProviderConfiguration,
                credential,
                WebSocketAwareAuthCallback(
                    "guest",
                    wrappedDataCallback
                )
            )
        } else {
            wrappedDataCallback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED))
        }
    }

    /**
     * Third-party library onActivityResult callback.
     *
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Each result goes to the provider manager first, if initialize has run, and then to the
        // ban handler.
        if (providerManager != null) {
            providerManager!!.forwardActivityResult(requestCode, resultCode, data)
        }
        banInfoHandler.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Registers a listener to receive authentication events.
     *
     * If you don't want to receive events anymore, call removeAuthListener(AuthCallback).
     *
     * @param listener [AuthCallback]
     */
    fun addAuthListener(listener: AuthCallback?) {
        // A null listener is ignored rather than stored.
        if (listener == null) {
            return
        }
        authEventListeners.add(listener)
    }
    val isNeedLogoutBeforeLogin: Boolean
        /**
         * Returns whether the IdP has to be logged out before the next mapping login.
         */
        get() = needLogoutBeforeLogin
    /**
     * The answer depends only on userId, so a token with a user ID but no access token still
     * counts as logged in.
     */
    val isLoggedIn: Boolean
        /**
         * User 로그인이 되어 있는지 여부를 반환한다 (if a user is logged in).<BR></BR>
         *
         *
         *
         * 유저의 로그인 여부는 Gamebase에서 발급된 userId의 존재여부를 기준으로 확인한다.<BR></BR>
         *
         * @return User 로그인이 되어 있는지 여부 (if a user is logged in)
         */
        get() = !TextUtils2.isNullOrEmpty(
            userId
        )

    /**
     * Forcibly add a mapping of the current logged-in user with the given ForcingMappingTicket.
     *
     * @param forcingMappingTicket A ticket required for forced mapping
     * @param callback             Result of forcing mapping with forcingMappingTicket
     */
    fun addMappingForciblyWithTicket(
        activity: Activity,
        forcingMappingTicket: ForcingMappingTicket,
        callback: GamebaseDataCallback<AuthToken>?
    ) {
        // Maps the ticket's IdP onto the current user without opening an IdP UI: login check,
        // lock, then the ticket request. The provider settings are optional here; when they are
        // missing, the third IdP code passed on is null.
        val wrappedDataCallback =
            wrapCallback(callback)
        Logger.d(TAG, "addMappingForcibly with ForcingMappingTicket")
        if (!isLoggedIn) {
            wrappedDataCallback.onCallback(
                null,
                GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN)
            )
            return
        }
        val currentUserId =
            userIdOrEmpty
        val currentUserAccessToken =
            accessTokenOrEmpty
        logMaskedParam("currentUserId", currentUserId)
        logMaskedParam("currentUserAccessToken", currentUserAccessToken)
        val providerName = forcingMappingTicket.idPCode
        Logger.v(TAG, "providerName: $providerName")
        Logger.v(TAG, "forcingMappingTicket: $forcingMappingTicket")
        // If another call already holds the lock, the wrapper above was made while it was held, so
        // the busy error leaves that call's lock in place.
        if (!loginInProgress.compareAndSet(false, true)) {
            wrappedDataCallback.onCallback(
                null,
                newLoginInProgressException()
            )
            return
        }
        val authProviderConfiguration = findProvider(providerName)
        Logger.v(TAG, "authProviderConfiguration: $authProviderConfiguration")
        showProgress(
            progress,
            activity, null
        )
        val mappingCallback = newMappingCallback(
            providerName,
            authProviderConfiguration?.thirdIdPCode,
            forcingMappingTicket.subCode,
            forcingMappingTicket.extraParams,
            wrappedDataCallback
        )
        if (mappingRequester != null) {
            // ForwardingAuthCallback hands the mapping response to the mapping callback built
            // above.
            mappingRequester!!.addMappingWithTicket(
                currentUserId, currentUserAccessToken,
                forcingMappingTicket, ForwardingAuthCallback(
                    mappingCallback
                )
            )
        } else {
            dismissProgress(progress)
            val error = GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED)
            // Reported through the mapping callback's error path rather than straight to the
            // wrapped callback.
            mappingCallback.onError(null, error)
        }
    }

    /**
     * Remove all authentication event listeners that were registered with addAuthListener(AuthCallback) method.
     *
     *
     *
     * Call this method when you don't want to receive events anymore.
     */
    fun clearAuthListeners() {
        // Drops AuthTokenCallback listeners too, so no later token change is announced to anyone.
        authEventListeners.clear()
    }

    fun addMapping(
        activity: Activity,
        authProviderCredential: AuthCredential,
        callback: GamebaseDataCallback<AuthToken>
    ) {
        // Maps a credential the caller already holds onto the current user. Checks run in order:
        // login, non-empty provider name, lock, provider settings; then startMappingLogin runs.
        val providerName = authProviderCredential.providerName
        Logger.d(TAG, "addMapping with IdP Credential($providerName)")
        val wrappedDataCallback =
            wrapCallback(callback)
        if (!GamebaseAuth.isLoggedIn) {
            wrappedDataCallback.onCallback(
                null,
                GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN)
            )
            return
        }
        if (TextUtils2.isNullOrEmpty(providerName)) {
            wrappedDataCallback.onCallback(null, newProviderNameEmptyException())
            return
        }
        // logUserCredentials checks both values as non-empty strings before logging them masked.
        logUserCredentials(GamebaseAuth.userId, accessToken)
        if (!loginInProgress.compareAndSet(false, true)) {
            wrappedDataCallback.onCallback(
                null,
                newLoginInProgressException()
            )
            return
        }
        // Missing settings are reported after the lock was taken. The wrapper, made while the lock
        // was free, releases it.
        val authProviderConfiguration = findProvider(providerName)
        if (authProviderConfiguration == null) {
            wrappedDataCallback.onCallback(
                null,
                newIdpInfoMissingException(providerName)
            )
            return
        }
        // Read again after the checks, with null turned into an empty string.
        val userId =
            userIdOrEmpty
        val accessToken =
            accessTokenOrEmpty
        startMappingLogin(
            activity,
            providerName,
            userId,
            accessToken,
            authProviderConfiguration,
            authProviderCredential,
            wrappedDataCallback
        )
    }

    fun addMappingForciblyWithCredential(
        activity: Activity,
        authProviderCredential: AuthCredential,
        forcingMappingKey: String,
        callback: GamebaseDataCallback<AuthToken>?
    ) {
        // Forced form of addMapping. The checks run in the same order, then
        // startForcingMappingLogin carries the forcing mapping key. The user ID and access token
        // are logged masked before the login check.
        val wrappedDataCallback =
            wrapCallback(callback)
        val providerName = authProviderCredential.providerName
        Logger.d(TAG, "addMappingForcibly with IdP Credential($providerName)")
        Logger.d(TAG, "forcingMappingKey: $forcingMappingKey")
        logMaskedParam("userId", userId)
        logMaskedParam("accessToken", accessToken)
        if (!GamebaseAuth.isLoggedIn) {
            wrappedDataCallback.onCallback(
                null,
                GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN)
            )
            return
        }
        if (TextUtils2.isNullOrEmpty(providerName)) {
            wrappedDataCallback.onCallback(null, newProviderNameEmptyException())
            return
        }
        if (!loginInProgress.compareAndSet(false, true)) {
            wrappedDataCallback.onCallback(
                null,
                newLoginInProgressException()
            )
            return
        }
        val authProviderConfiguration = findProvider(providerName)
        if (authProviderConfiguration == null) {
            wrappedDataCallback.onCallback(
                null,
                newIdpInfoMissingException(providerName)
            )
            return
        }
        Logger.v(TAG, "authProviderConfiguration: $authProviderConfiguration")
        startForcingMappingLogin(
            activity,
            providerName,
            userIdOrEmpty,
            accessTokenOrEmpty,
            forcingMappingKey,
            authProviderConfiguration,
            authProviderCredential,
            wrappedDataCallback
        )
    }

    private fun loginForLastLoggedIn(
        activity: Activity, credential: AuthCredential,
        allowExternalIdPLogin: Boolean, callback: GamebaseDataCallback<AuthToken>?
    ) {
        // Logs in again with a Gamebase access token carried in the credential under
        // gamebase_access_token, next to provider_name. The lock is taken before the parameters
        // are checked, so every early error returns through the wrapper, which releases it.
        Logger.d(TAG, "loginForLastLoggedIn()")
        val wrappedDataCallback =
            wrapCallback(callback)
        if (!loginInProgress.compareAndSet(false, true)) {
            wrappedDataCallback.onCallback(
                null,
                newLoginInProgressException()
            )
            return
        }

        val providerName = credential.getValue("provider_name") as String?
        val payloadAccessToken = credential.getValue("gamebase_access_token") as String?
        if (providerName == null || TextUtils2.isNullOrEmpty(providerName)) {
            wrappedDataCallback.onCallback(null, newProviderNameEmptyException())
            return
        }
        if (payloadAccessToken == null || TextUtils2.isNullOrEmpty(
                payloadAccessToken
            )
        ) {
            wrappedDataCallback.onCallback(
                null, GamebaseError.newErrorWithAppendMessage(
                    DOMAIN, GamebaseError.INVALID_PARAMETER,
                    "'accessToken' is empty"
                )
            )
            return
        }
        Logger.v(TAG, "providerName: $providerName")
        logMaskedParam("payloadAccessToken", payloadAccessToken)
        // Goes on only when the manager reports the provider as logged out. A provider still
        // logged in gets error 3002. Before initialize this check is skipped.
        if (providerManager != null && !providerManager!!.isLoggedOut(providerName)) {
            val errorMessage =
                "This provider($providerName) does not support the loginForLastLoggedIn. Please call Gamebase.login(\"$providerName\").".trimIndent()
            wrappedDataCallback.onCallback(
                null, GamebaseError.newErrorWithAppendMessage(
                    DOMAIN, 3002, errorMessage
                )
            )
            return
        }
        val subCode = credential.subCode
        // A missing extra-params map becomes an empty HashMap, so the request always receives a
        // map.
        val extraParams: Map<String, Any> =
            credential.extraParams ?: HashMap()
        showProgress(
            progress,
            activity, credential.params
        )
        if (loginRequester != null) {
            // Sends both the in-memory access token and the payload token. LoginWithIdPCallback
            // also receives the provider, sub code, extra params, activity, credential and
            // allowExternalIdPLogin.
            loginRequester!!.loginWithToken(
                providerName,
                accessToken,
                payloadAccessToken,
                subCode,
                extraParams,
                LoginWithIdPCallback(
                    providerName,
                    subCode,
                    extraParams,
                    wrappedDataCallback,
                    activity,
                    credential,
                    allowExternalIdPLogin
                )
            )
        } else {
            dismissProgress(progress)
            wrappedDataCallback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED))
        }
    }

    fun removeMappingCallback(
        activity: Activity, providerName: String,
        callback: GamebaseCallback?
    ) {
        // Removes the named provider's mapping from the current user after the login check and the
        // lock. The provider name is not checked for emptiness here, and LinkAccountCallback
        // receives the response.
        Logger.d(TAG, "removeMapping($providerName)")
        val wrappedCallback: GamebaseCallback =
            wrapCallback(callback)
        if (!GamebaseAuth.isLoggedIn) {
            wrappedCallback.onCallback(GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN))
            return
        }
        Logger.i(
            TAG,
            "lastLoggedInProvider: ${getLastLoggedInProvider()}"
        )
        logUserCredentials(GamebaseAuth.userId, accessToken)
        if (!loginInProgress.compareAndSet(false, true)) {
            wrappedCallback.onCallback(newLoginInProgressException())
            return
        }
        showProgress(progress, activity, null)
        if (mappingRequester != null) {
            mappingRequester!!.removeMapping(providerName, userIdOrEmpty, accessTokenOrEmpty,
                LinkAccountCallback(
                    activity, providerName,
                    wrappedCallback
                )
            )
        } else {
            dismissProgress(progress)
            wrappedCallback.onCallback(GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED))
        }
    }

    /**
     * Logs out for an IdP and syncs mapping options with the given token
     */
    private fun logoutProviderWithToken(
        activity: Activity,
        providerName: String?,
        authToken: AuthToken
    ) {
        // Copies the given token's mapping list into the in-memory token, then starts the IdP
        // logout without waiting for its result.
        ensureAuthToken().setAuthMappingList(authToken.getAuthMappingList())
        providerManager?.logout(
            activity,
            providerName,
            null
        )
    }

    fun withdraw(activity: Activity, callback: GamebaseCallback?) {
        // Withdraws the user on the server first; only when that succeeds are the local token
        // cleared and every IdP withdrawn. This call does not take the login lock.
        Logger.d(TAG, "withdraw()")
        val wrappedCallback: GamebaseCallback =
            wrapCallback(callback)
        if (!GamebaseAuth.isLoggedIn) {
            wrappedCallback.onCallback(
                GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN)
            )
            return
        }
        logUserCredentials(GamebaseAuth.userId, accessToken)
        showProgress(progress, activity, null)
        if (withdrawable != null) {
            withdrawable!!.withdraw(
                userIdOrEmpty,
                accessTokenOrEmpty
            ) { error -> onWithdrawFinished(activity, wrappedCallback, error) }
        } else {
            dismissProgress(progress)
            wrappedCallback.onCallback(GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED))
        }
    }

    private fun onLastLoggedInLoginFailed(
        activity: Activity,
        lastLoggedInProvider: String,
        authToken: AuthToken?,
        error: GamebaseException,
        credential: AuthCredential,
        allowExternalIdPLogin: Boolean,
        shouldClearAuthToken: Boolean,
        shouldResetLastLoggedInProvider: Boolean,
        wrappedDataCallback: GamebaseDataCallback<AuthToken>
    ) {
        // Decides how much local state a failed last-logged-in login removes before the error
        // reaches the caller.
        val errorCode = error.code
        Logger.d(TAG, "onLastLoggedInLoginFailed, exception.code=$errorCode")

        // These errors are delivered to the caller with the token as they are
        if (isLoginErrorCode(errorCode)) {
            wrappedDataCallback.onCallback(authToken, error)
            return
        }

        // A login that may be skipped keeps the current session
        if (allowExternalIdPLogin || !canSkipLogin(credential)) {
            // Cleanup runs when external IdP login is allowed, or when the login cannot be skipped
            // because no user is logged in or ignore_already_logged_in is not true. A logged-in
            // user whose credential has ignore_already_logged_in true, with allowExternalIdPLogin
            // false, keeps both the token and the last provider.
            Logger.d(TAG, "shouldClearAuthToken: $shouldClearAuthToken")
            if (shouldClearAuthToken) {
                Logger.d(TAG, "Reset AuthToken to null.")
                clearAuthToken(userId)
            }
            Logger.d(TAG, "shouldResetLastLoggedInProvider: $shouldResetLastLoggedInProvider")
            if (shouldResetLastLoggedInProvider) {
                Logger.d(TAG, "Reset last logged in provider to null.")
                setLastLoggedInProvider(null, null)
            }
            Logger.d(TAG, "Try to logout ($lastLoggedInProvider)")
            providerManager?.logout(activity, lastLoggedInProvider, null)
                ?: run {
                    wrappedDataCallback.onCallback(
                        null, GamebaseError.newError(
                            DOMAIN,
                            GamebaseError.NOT_INITIALIZED
                        )
                    )
                }
        }

        // Ban errors go through handleBanOrError, which may show a dialog first. Other errors
        // reach the caller together with the token passed in.
        if (errorCode == GamebaseError.BANNED_MEMBER) {
            handleBanOrError(activity, error, wrappedDataCallback)
        } else {
            wrappedDataCallback.onCallback(authToken, error)
        }
    }

    private fun onLoginLogoutFinished(
        activity: Activity?,
        wrappedCallback: GamebaseCallback,
        error: GamebaseException?
    ) {
        // A Gamebase logout error is only logged. The local token is reset and the caller is told
        // of success either way.
        if (!Gamebase.isSuccess(error)) {
            Logger.w(TAG, error.toString())
        }
        resetAuthToken(userId)
        // Progress is shown only when an activity is given, so it is dismissed only then.
        if (activity != null) {
            dismissProgress(progress)
        }
        wrappedCallback.onCallback(null)
    }

    private fun startProviderLogin(
        activity: Activity,
        providerName: String?,
        authProviderConfiguration: AuthProviderConfiguration,
        credential: AuthCredential,
        wrappedDataCallback: GamebaseDataCallback<AuthToken>
    ) {
        // An empty third IdP code clears the stored session before the request; with a code, the
        // session is kept.
        val thirdIdPCode =
            authProviderConfiguration.thirdIdPCode
        if (TextUtils2.isNullOrEmpty(thirdIdPCode)) {
            clearSessionStore()
        }
        showProgress(
            progress,
            activity, credential.params
        )
        if (loginRequester != null) {
            // LoginWithIdPCredentialCallback receives the response along with the provider name,
            // third IdP code, credential and activity.
            loginRequester!!.loginWithIdPCredential(
                authProviderConfiguration,
                credential,
                LoginWithIdPCredentialCallback(
                    providerName,
                    thirdIdPCode,
                    credential,
                    wrappedDataCallback,
                    activity
                )
            )
        } else {
            dismissProgress(progress)
            wrappedDataCallback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED))
        }
    }

    private fun startMappingLogin(
        activity: Activity,
        providerName: String?,
        userId: String,
        accessToken: String,
        authProviderConfiguration: AuthProviderConfiguration,
        credential: AuthCredential,
        wrappedDataCallback: GamebaseDataCallback<AuthToken>
    ) {
        // Shows progress, builds the mapping callback and sends the mapping request.
        // ProviderFallbackErrorCodeAuthCallback sits between the response and the mapping
        // callback, holding the activity and provider name.
        val thirdIdPCode =
            authProviderConfiguration.thirdIdPCode
        showProgress(
            progress,
            activity, credential.params
        )
        val mappingCallback = newMappingCallback(
            providerName,
            thirdIdPCode,
            credential.subCode,
            credential.extraParams,
            wrappedDataCallback
        )
        if (mappingRequester != null) {
            mappingRequester!!.addMapping(
                userId,
                accessToken,
                authProviderConfiguration,
                credential,
                ProviderFallbackErrorCodeAuthCallback(
                    mappingCallback,
                    activity,
                    providerName
                )
            )
        } else {
            dismissProgress(progress)
            wrappedDataCallback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED))
        }
    }

    private fun startProviderAuth(
        activity: Activity,
        providerName: String,
        additionalProviderInfo: Map<String, Any?>?,
        wrappedDataCallback: GamebaseDataCallback<AuthToken>
    ) {
        // Opens the provider's own login, and its result continues in onProviderLoginResult.
        // addMappingWithProvider runs this after any IdP logout it needs.
        if (providerManager != null) {
            providerManager!!.login(activity, providerName, additionalProviderInfo) { credential, error ->
                onProviderLoginResult(
                    providerName,
                    wrappedDataCallback,
                    activity,
                    credential,
                    error
                )
            }
        } else {
            wrappedDataCallback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED))
        }
    }

    private fun notifyAuthListeners(
        authToken: AuthToken,
        newLastLoggedInProvider: String?,
        newLastLoggedInUserId: String?
    ) {
        // Only AuthTokenCallback listeners are told; other AuthCallback listeners get nothing
        // here. resetAuthToken passes null provider and user, onLoginSuccess passes the provider
        // only, and saveLoginState passes both.
        for (listener in authEventListeners) {
            if (listener is AuthTokenCallback) {
                listener.onAuthToken(authToken, newLastLoggedInProvider, newLastLoggedInUserId)
            }
        }
    }

    private fun startForcingMappingLogin(
        activity: Activity,
        providerName: String?,
        userId: String,
        accessToken: String,
        forcingMappingKey: String,
        authProviderConfiguration: AuthProviderConfiguration,
        credential: AuthCredential,
        wrappedDataCallback: GamebaseDataCallback<AuthToken>
    ) {
        // Forced form of startMappingLogin. The request carries the forcing mapping key, and
        // ProviderFallbackAuthCallback sits in front of the mapping callback.
        val thirdIdPCode =
            authProviderConfiguration.thirdIdPCode
        showProgress(
            progress,
            activity, credential.params
        )
        val mappingCallback = newMappingCallback(
            providerName,
            thirdIdPCode,
            credential.subCode,
            credential.extraParams,
            wrappedDataCallback
        )
        if (mappingRequester != null) {
            mappingRequester!!.addMappingForcibly(
                userId, accessToken,
                forcingMappingKey, authProviderConfiguration, credential,
                ProviderFallbackAuthCallback(
                    mappingCallback,
                    activity,
                    providerName
                )
            )
        } else {
            dismissProgress(progress)
            wrappedDataCallback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED))
        }
    }

    private fun runMappingJobAfterLogout(
        loginAndMappingJob: Runnable,
        exception: GamebaseException?
    ) {
        // Runs the mapping job whatever the IdP logout reported.
        loginAndMappingJob.run()
    }

    /**
     * Perform logouts for all logged-in external account credentials linked.
     */
    private fun logoutWithIdP(
        activity: Activity?, parameter: Map<String, Any?>?,
        callback: GamebaseCallback
    ) {
        // With skip_idp_logout set to Boolean true, every IdP logout is skipped and success is
        // reported at once; any other value counts as false.
        if (parameter != null && getBooleanParam(parameter, "skip_idp_logout")) {
            callback.onCallback(null)
            return
        }
        val manager = providerManager
        if (manager != null) {
            // Passes the manager's full providerNames list. Its callback continues to the Gamebase
            // logout in onLogoutFinished.
            manager.logoutAllIdPs(
                activity,
                manager.providerNames,
                callback
            )
        } else {
            // Without a manager there is nothing to log out of, so success is reported.
            callback.onCallback(null)
        }
    }

    /**
     * Withdraw from all IdPs.
     */
    private fun withdrawAllIdPs(activity: Activity, callback: GamebaseCallback?) {
        val manager = providerManager
        // With a manager, the callback is handed to it. Without one, a non-null callback gets
        // success directly.
        if (manager != null) {
            manager.withdrawAllIdPs(activity, manager.providerNames, callback)
            return
        }
        callback?.onCallback(null)
    }

    /**
     * Clear AuthToken from memory.
     */
    private fun clearAuthToken(userId: String?) {
        Logger.d(TAG, "clearAuthToken()")
        // clearSessionStore removes the last user ID from the token manager. updateAuthToken then
        // records the given ID on the session strategy and installs an empty token.
        clearSessionStore()
        updateAuthToken(null, userId)
    }

    private fun saveLoginState(
        provider: String?,
        authToken: AuthToken,
        userId: String?,
        subCode: String?,
        extraParams: Map<String, Any>?
    ) {
        // Order: last provider and user, then token, then listeners, then preferences. Extra
        // params are stored as a map under authExtraParams and the sub code under
        // gamebase_sub_code. A null value removes the old entry, so a login without them does not
        // inherit the previous ones.
        setLastLoggedInProvider(provider, userId)
        saveAuthToken(authToken)
        notifyAuthListeners(authToken, provider, userId)
        try {
            if (extraParams != null) {
                PreferencesUtil.putMap(
                    "authExtraParams",
                    extraParams
                )
            } else {
                PreferencesUtil.remove("authExtraParams")
            }
        } catch (e: JSONException) {
            // A map that fails JSON conversion is only logged; the rest of the state is already
            // saved.
            Logger.e(TAG, e.toString())
        }
        if (subCode != null) {
            PreferencesUtil.putString(
                "gamebase_sub_code",
                subCode
            )
        } else {
            PreferencesUtil.remove("gamebase_sub_code")
        }
    }

    private fun setLastLoggedInProvider(newLastLoggedInProvider: String?, userId: String?) {
        Logger.d(
            TAG,
            "setLastLoggedInProvider($newLastLoggedInProvider, " +
                    (if (userId == null) "null" else userId) + ")"
        )
        // The provider is written to the session strategy here and to the token manager through
        // storeLastLoggedInProvider below. A non-empty user ID is likewise written to both.
        sessionStore
            ?.getStrategy()
            ?.setLastLoggedInProvider(newLastLoggedInProvider)
        if (!TextUtils2.isNullOrEmpty(userId)) {
            sessionStore
                ?.getStrategy()
                ?.setLastLoggedInUserId(userId!!)
            setLastLoggedInUserId(userId)
        }
        storeLastLoggedInProvider(newLastLoggedInProvider)
    }

    private fun canSkipLogin(credential: AuthCredential?): Boolean {
        // True only when Gamebase reports a user ID and the credential holds
        // ignore_already_logged_in as Boolean true. A null credential gives false.
        return !TextUtils2.isNullOrEmpty(Gamebase.getUserID()) && isIgnoreAlreadyLoggedIn(
            credential
        )
    }

    fun getProviderAccessToken(providerName: String): String? {
        // Returns null before initialize; otherwise returns whatever the manager holds for the
        // provider.
        if (providerManager != null) {
            return providerManager!!.getAccessToken(providerName)
        }
        return null
    }

    private fun onWithdrawFinished(
        activity: Activity,
        wrappedCallback: GamebaseCallback,
        error: GamebaseException?
    ) {
        // Progress is dismissed before either outcome. A failure goes to the caller and to
        // LogoutManager. A success clears the token and notifies listeners before the IdP
        // withdrawals start.
        dismissProgress(progress)
        if (!Gamebase.isSuccess(error)) {
            wrappedCallback.onCallback(error)
            LogoutManager.onError(error)
            return
        }
        clearAuthTokenForUser(userId)
        withdrawAllIdPs(
            activity
        ) { idPWithdrawError -> onCallbackNoError(wrappedCallback, idPWithdrawError) }
    }

    private fun onCallbackNoError(wrappedCallback: GamebaseCallback, error: GamebaseException?) {
        // Reports success whatever the IdP withdrawal returned; the server withdrawal had already
        // succeeded.
        wrappedCallback.onCallback(null)
    }

    fun loginWithProvider(
        activity: Activity,
        providerName: String,
        additionalProviderInfo: Map<String, Any?>?,
        callback: GamebaseDataCallback<AuthToken>
    ) {
        // Login through the provider's own UI. When the user is already logged in, it fails with
        // error 3201 unless ignore_already_logged_in is Boolean true. Then the lock is taken, and
        // the provider login's result continues in onProviderLoginWithMap.
        Logger.d(TAG, "login($providerName)")
        val wrappedCallback =
            wrapCallback(callback)
        if (GamebaseAuth.isLoggedIn && !isIgnoreAlreadyLoggedInMap(additionalProviderInfo)) {
            wrappedCallback.onCallback(
                null, GamebaseError.newErrorWithAppendMessage(
                    DOMAIN,
                    3201,
                    "You are already logged in."
                )
            )
            return
        }
        if (!loginInProgress.compareAndSet(false, true)) {
            wrappedCallback.onCallback(
                null,
                newLoginInProgressException()
            )
            return
        }
        if (providerManager != null) {
            providerManager!!.login(activity, providerName, additionalProviderInfo) { credential, error ->
                onProviderLoginWithMap(
                    providerName,
                    wrappedCallback, additionalProviderInfo, activity, credential, error
                )
            }
        } else {
            wrappedCallback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED))
        }
    }

    fun queryTransferAccount(
        callback: GamebaseDataCallback<TransferAccountInfo>
    ) {
        // Uses userIdOrEmpty but the nullable accessToken. TransferAccountDataListener receives
        // the response together with the wrapped callback.
        val wrappedDataCallback =
            wrapCallback(callback)
        Logger.d(TAG, "queryTransferAccount()")
        if (!GamebaseAuth.isLoggedIn) {
            wrappedDataCallback.onCallback(
                null,
                GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN)
            )
            return
        }
        if (transferAccountRequester != null) {
            transferAccountRequester!!.queryTransferAccount(
                userIdOrEmpty,
                accessToken,
                TransferAccountDataListener(wrappedDataCallback)
            )
        } else {
            wrappedDataCallback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED))
        }
    }

    private fun logUserCredentials(userId: String?, accessToken: String?) {
        // Checks both values through Preconditions before they are logged masked.
        Preconditions.checkNotEmptyString(userId, "userId")
        Preconditions.checkNotEmptyString(accessToken, "accessToken")
        logMaskedParam("userId", userId)
        logMaskedParam("accessToken", accessToken)
    }

    fun getAuthProviderProfile(providerName: String): AuthProviderProfile? {
        // Returns null before initialize.
        return if (providerManager != null) {
            providerManager
                ?.getProviderProfile(providerName)
        } else null
    }

    fun cancelTemporaryWithdrawal(callback: GamebaseCallback) {
        // Requires login but not the lock; the result passes through
        // onCancelTemporaryWithdrawalResult.
        val wrappedCallback =
            wrapCallback(callback)
        Logger.d(TAG, "cancelTemporaryWithdrawal()")
        if (!GamebaseAuth.isLoggedIn) {
            wrappedCallback.onCallback(
                GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN)
            )
            return
        }
        if (temporaryWithdrawable != null) {
            temporaryWithdrawable!!.cancelTemporaryWithdrawal(
                userIdOrEmpty,
                accessTokenOrEmpty
            ) { error -> onCancelTemporaryWithdrawalResult(wrappedCallback, error) }
        } else {
            wrappedCallback.onCallback(GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED))
        }
    }

    /**
     * Clears the stored auth token and the last logged-in user ID.
     */
    private fun clearSessionStore() {
        // Also runs from startProviderLogin when the provider has no third IdP code.
        sessionStore
            ?.getStrategy()
            ?.clearAuthToken()
        setLastLoggedInUserId(null)
    }

    private fun onCancelTemporaryWithdrawalResult(
        callback: GamebaseCallback,
        e: GamebaseException?
    ) {
        // On success the caller gets null; on failure it gets the exception after a warning is
        // logged.
        if (Gamebase.isSuccess(e)) {
            Logger.v(TAG, "cancelTemporaryWithdrawal succeeded")
            callback.onCallback(null)
        } else {
            Logger.w(TAG, "cancelTemporaryWithdrawal failed : $e")
            callback.onCallback(e)
        }
    }

    fun requestLastLoggedInProvider(callback: GamebaseDataCallback<String>?) {
        // Without a callback nothing is launched. The provider is read inside the named coroutine,
        // and the callback runs there with a null error.
        if (callback == null) {
            Logger.w(TAG, "requestLastLoggedInProvider() failed : callback is null")
            return
        }
        CoroutineLauncher.launchNamed("requestLastLoggedInProvider") {
            callback.onCallback(getLastLoggedInProvider(), null)
        }
    }

    fun issueTransferAccount(
        callback: GamebaseDataCallback<TransferAccountInfo>
    ) {
        // Same login check and transfer requester as queryTransferAccount;
        // TransferAccountDataCallback receives the response.
        val wrappedDataCallback =
            wrapCallback(callback)
        Logger.d(TAG, "issueTransferAccount()")
        if (!GamebaseAuth.isLoggedIn) {
            wrappedDataCallback.onCallback(
                null,
                GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN)
            )
            return
        }
        if (transferAccountRequester != null) {
            transferAccountRequester!!.issueTransferAccount(
                userIdOrEmpty,
                accessToken,
                TransferAccountDataCallback(wrappedDataCallback)
            )
        } else {
            wrappedDataCallback.onCallback(
                null,
                GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED)
            )
        }
    }

    fun getProviderCredentialId(providerName: String): String? {
        // Returns null before initialize; otherwise returns the manager's user ID for that
        // provider.
        return if (providerManager != null) {
            providerManager!!.getUserIdFor(providerName)
        } else null
    }

    private fun onRequestTemporaryWithdrawalResult(
        callback: GamebaseDataCallback<TemporaryWithdrawalInfo>,
        temporaryWithdrawalInfo: TemporaryWithdrawalInfo?,
        error: GamebaseException?
    ) {
        // On success the caller gets the info and no error; on failure it gets no info and the
        // error.
        if (Gamebase.isSuccess(error)) {
            Logger.v(TAG, "requestTemporaryWithdrawal succeeded")
            callback.onCallback(temporaryWithdrawalInfo, null)
        } else {
            Logger.w(TAG, "requestTemporaryWithdrawal failed : $error")
            callback.onCallback(null, error)
        }
    }

    private fun resetLoginInProgress() {
        // Only the wrappers from wrapCallback call this; initialize clears the flag directly.
        loginInProgress.set(false)
    }

    private fun invokeCallbackWithException(
        wrappedDataCallback: GamebaseDataCallback<AuthToken>,
        exception: GamebaseException
    ) {
        // Passed to the ban dialog as its completion action, so the caller's error arrives through
        // that action instead of directly.
        wrappedDataCallback.onCallback(null, exception)
    }

    fun requestTemporaryWithdrawal(callback: GamebaseDataCallback<TemporaryWithdrawalInfo>) {
        // Requires login but not the lock; the result passes through
        // onRequestTemporaryWithdrawalResult.
        val wrappedCallback =
            wrapCallback(callback)
        Logger.d(TAG, "requestTemporaryWithdrawal()")
        if (!GamebaseAuth.isLoggedIn) {
            wrappedCallback.onCallback(
                null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN)
            )
            return
        }
        if (temporaryWithdrawable != null) {
            temporaryWithdrawable!!.requestTemporaryWithdrawal(
                userIdOrEmpty,
                accessTokenOrEmpty
            ) { temporaryWithdrawalInfo, error -> onRequestTemporaryWithdrawalResult(wrappedCallback, temporaryWithdrawalInfo, error) }
        } else {
            wrappedCallback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED))
        }
    }

    private fun <T> onDataCallbackFinished(
        wrappedCallback: GamebaseDataCallback<T>?,
        data: T?,
        error: GamebaseException?
    ) {
        // Recorded before the caller runs, so getBanInfo inside the callback sees this result; a
        // success stores null.
        setLastAuthException(error)
        if (error != null) {
            Logger.w(TAG, error.toString())
        }
        wrappedCallback?.onCallback(data, error)
    }

    private fun newIdpInfoMissingException(providerName: String?): GamebaseException {
        // Builds the same error 3202 as newIdpInfoNotExistException. The mapping paths and the
        // map-based login use this one.
        val error = "IdP info($providerName) is not exist! Check build module or Gamebase console."
        Logger.w(TAG, "Invalid provider initSettings: $error")
        return GamebaseError.newErrorWithAppendMessage(DOMAIN, 3202, error)
    }

    fun renewTransferAccount(
        configuration: TransferAccountRenewConfiguration,
        callback: GamebaseDataCallback<TransferAccountInfo>
    ) {
        // Sends the renewal configuration with the current user; TransferAccountDataHandler
        // receives the response.
        val wrappedDataCallback =
            wrapCallback(callback)
        Logger.d(TAG, "renewTransferAccount()")
        if (!GamebaseAuth.isLoggedIn) {
            wrappedDataCallback.onCallback(
                null,
                GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN)
            )
            return
        }
        if (transferAccountRequester != null) {
            transferAccountRequester!!.renewTransferAccount(
                userIdOrEmpty,
                accessToken, configuration,
                TransferAccountDataHandler(wrappedDataCallback)
            )
        } else {
            wrappedDataCallback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED))
        }
    }

    fun getBanInfo(): BanInfo? {
        // Built from the last recorded auth exception, so only the latest wrapped result counts
        // and a later success clears it. Returns null when there is no exception or BanInfo.from
        // finds no ban.
        val exception =
            getLastAuthException()
        if (exception == null) {
            Logger.w(TAG, "getBanInfo() : null")
            return null
        }
        val banInfo =
            BanInfo.from(exception)
        if (banInfo == null) {
            Logger.w(TAG, "getBanInfo() : null")
        }
        return banInfo
    }

    /**
     * Stores the exception of the last finished auth request.
     */
    fun setLastAuthException(exception: GamebaseException?) {
        Logger.d(
            TAG,
            "setLastAuthException(" + (exception?.toString() ?: "null") + ')'
        )
        lastAuthException = exception
    }

    fun getLastAuthException(): GamebaseException? {
        return lastAuthException
    }

    fun storeLastLoggedInProvider(lastLoggedInProvider: String?) {
        // Writes through the current strategy's token manager; before initialize this is the
        // default preference manager.
        authStrategy!!.getTokenManager().storeLastLoggedInProvider(lastLoggedInProvider)
    }

    fun getLastLoggedInProvider(): String? {
        return authStrategy!!.getTokenManager().getLastLoggedInProvider()
    }

    fun setLastLoggedInUserId(lastLoggedInUserId: String?) {
        authStrategy!!.getTokenManager().setLastLoggedInUserId(lastLoggedInUserId)
    }

    /**
     * to check result of callback
     *
     * @param wrappedCallback callback
     * @param error    error of callback
     */
    private fun onCallbackFinished(wrappedCallback: GamebaseCallback?, error: GamebaseException?) {
        // Records, then logs, then calls back, in the same order as onDataCallbackFinished.
        setLastAuthException(error)
        if (error != null) {
            Logger.w(TAG, error.toString())
        }
        wrappedCallback?.onCallback(error)
    }

    private fun isLoginErrorCode(errorCode: Int): Boolean {
        // Only these two codes match; onLastLoggedInLoginFailed returns early on them.
        return errorCode == 110 ||
                errorCode == 101
    }

    /**
     * Determine whether to disregard if the 'ignore_already_logged_in' argument is true when already logged in.
     *
     * @param credential an authentication credential object containing all necessary information for authentication.
     * @return true if the 'ignore_already_logged_in' hash value is true. otherwise false.
     */
    private fun isIgnoreAlreadyLoggedIn(credential: AuthCredential?): Boolean {
        val value = credential?.getValue("ignore_already_logged_in")
        // A value that is not a Boolean, such as the string "true", counts as false.
        return value as? Boolean == true
    }

    private fun newLoginInProgressException(): GamebaseException {
        // Logs at error level each time a call finds the lock taken, then returns error 3010.
        Logger.e(
            TAG,
            "Previous login process is not finished. Try to login after that previous one is finished."
        )
        return GamebaseError.newError(
            DOMAIN,
            3010
        )
    }

    /**
     * Determine whether to disregard if the 'ignore_already_logged_in' argument is true when already logged in.
     *
     * @param additionalProviderInfo additional provider information, may be null
     * @return true only if the 'ignore_already_logged_in' value is the boolean true
     */
    private fun isIgnoreAlreadyLoggedInMap(additionalProviderInfo: Map<String, Any?>?): Boolean {
        var result = false
        // A null map, a missing key and a non-Boolean value all give false.
        val isValue =
            additionalProviderInfo?.get("ignore_already_logged_in") as? Boolean? ?: false
        if (isValue) {
            result = true
        }
        return result
    }

    private fun newProviderNameEmptyException(): GamebaseException {
        Logger.w(TAG, "Failed. 'providerName' is not exist'")
        return GamebaseError.newErrorWithAppendMessage(
            DOMAIN,
            GamebaseError.INVALID_PARAMETER,
            "'providerName' is empty'"
        )
    }

    private fun handleBanOrError(
        activity: Activity,
        error: GamebaseException,
        wrappedDataCallback: GamebaseDataCallback<AuthToken>
    ) {
        // The dialog is shown only when it was enabled in initialize and the error carries ban
        // info; otherwise the error goes to the caller at once.
        val banInfo =
            BanInfo.from(error)
        if (banDialogEnabled && banInfo != null) {
            banInfoHandler.showDialog(activity, banInfo
            ) { invokeCallbackWithException(wrappedDataCallback, error) }
        } else {
            wrappedDataCallback.onCallback(null, error)
        }
    }

    private fun getBooleanParam(
        parameter: Map<String, Any?>,
        key: String
    ): Boolean {
        // Missing keys, null and non-Boolean values all read as false.
        val value = parameter[key]
        return value as? Boolean ?: false
    }

    internal fun wrapCallback(
        callback: GamebaseCallback?
    ): GamebaseCallback {
        // A wrapper made while another call holds the lock cannot own it, so it leaves it set.
        val releasesLock = !loginInProgress.get()
        return object : GamebaseCallback {
            override fun onCallback(error: GamebaseException?) {
                // A wrapped callback made while the lock was free clears loginInProgress, and
                // every wrapped callback records the last auth exception before the caller's
                // callback runs. Any path that took the lock with compareAndSet must therefore
                // end in a wrapped callback, or the lock stays set and every later login gets
                // error 3010.
                if (releasesLock) {
                    resetLoginInProgress()
                }
                onCallbackFinished(callback, error)
            }
        }
    }

    internal fun <T> wrapCallback(
        callback: GamebaseDataCallback<T>?
    ): GamebaseDataCallback<T> {
        // A wrapper made while another call holds the lock cannot own it, so it leaves it set.
        val releasesLock = !loginInProgress.get()
        return object : GamebaseDataCallback<T> {
            override fun onCallback(data: T?, error: GamebaseException?) {
                // This is the data version of the wrapper above. The last exception is stored even
                // when the caller passed a null callback, and the lock is released only by a
                // wrapper made while it was free.
                if (releasesLock) {
                    resetLoginInProgress()
                }
                onDataCallbackFinished(callback, data, error)
            }
        }
    }

    fun removeAuthListener(listener: AuthCallback?) {
        // Null is ignored, and removing a listener that was never added changes nothing.
        if (listener == null) {
            return
        }
        authEventListeners.remove(listener)
    }

    fun login(
        activity: Activity,
        providerCredential: AuthCredential,
        callback: GamebaseDataCallback<AuthToken>?
    ) {
        // Checks run in order: provider name, already logged in, stored-token login, lock,
        // provider settings. A credential with gamebase_access_token goes to loginForLastLoggedIn
        // with the caller's own callback, which is wrapped again there while the lock is taken.
        val wrappedDataCallback =
            wrapCallback(callback)
        val providerName = providerCredential.providerName
        if (TextUtils2.isNullOrEmpty(providerName)) {
            wrappedDataCallback.onCallback(null, newProviderNameEmptyException())
            return
        }
        Logger.d(TAG, "login($providerName)")
        if (GamebaseAuth.isLoggedIn && !isIgnoreAlreadyLoggedIn(providerCredential)) {
            wrappedDataCallback.onCallback(
                null, GamebaseError.newErrorWithAppendMessage(
                    DOMAIN,
                    3201,
                    "You are already logged in."
                )
            )
            return
        }
        if (providerCredential.hasKey("gamebase_access_token")) {
            loginForLastLoggedIn(activity, providerCredential, false, callback)
            return
        }
        if (!loginInProgress.compareAndSet(false, true)) {
            wrappedDataCallback.onCallback(
                null,
                newLoginInProgressException()
            )
            return
        }
        // Missing settings give error 3202 after the lock was taken; the wrapper releases it.
        val authProviderConfiguration = findProvider(providerName)
        if (authProviderConfiguration == null) {
            wrappedDataCallback.onCallback(
                null,
                newIdpInfoNotExistException(providerName)
            )
            return
        }
        startProviderLogin(
            activity,
            providerName,
            authProviderConfiguration,
            providerCredential,
            wrappedDataCallback
        )
    }

    fun logout(
        activity: Activity?, parameter: Map<String, Any?>?,
        callback: GamebaseCallback
    ) {
        // Order of steps: login check, the optional quick reset, IdP logouts, then the Gamebase
        // logout in onLogoutFinished, which resets the token. This call takes no lock.
        val wrappedCallback =
            wrapCallback(callback)
        Logger.d(TAG, "logout()")
        if (!GamebaseAuth.isLoggedIn) {
            wrappedCallback.onCallback(GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN))
            return
        }
        logUserCredentials(GamebaseAuth.userId, accessToken)

        // With skip_expire_gamebase_token set to Boolean true, the local token is reset and
        // success is reported without any IdP or Gamebase logout.
        if (parameter != null && getBooleanParam(parameter, "skip_expire_gamebase_token")) {
            val userId =
                userId
            resetAuthToken(userId)
            wrappedCallback.onCallback(null)
            return
        }
        // Without an activity no progress is shown.
        activity?.let { showProgress(progress, it, parameter) }
        logoutWithIdP(activity, parameter) { error -> onLogoutFinished(activity, wrappedCallback, error) }
    }

    /**
     * Requests the Gamebase logout once the IdP logout is done; the IdP result is not used.
     */
    private fun onLogoutFinished(
        activity: Activity?,
        wrappedCallback: GamebaseCallback,
        error: GamebaseException?
    ) {
        // Reads the current user and token now, before onLoginLogoutFinished resets them.
        val requester = logoutable
        if (requester != null) {
            requester.logout(
                userIdOrEmpty,
                accessTokenOrEmpty
            ) { logoutError -> onLoginLogoutFinished(activity, wrappedCallback, logoutError) }
        } else {
            if (activity != null) {
                dismissProgress(progress)
            }
            wrappedCallback.onCallback(GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED))
        }
    }

    fun addMappingForciblyWithIdP(
        activity: Activity, providerName: String,
        forcingMappingKey: String, additionalProviderInfo: Map<String, Any?>?,
        callback: GamebaseDataCallback<AuthToken>?
    ) {
        // Forced mapping through the provider's own UI. Order: login check, lock, an IdP logout if
        // one is needed, then startForcingProviderAuth with the forcing mapping key.
        val wrappedDataCallback =
            wrapCallback(callback)
        Logger.d(TAG, "addMappingForcibly with IdP Login($providerName)")
        Logger.d(TAG, "forcingMappingKey: $forcingMappingKey")
        Logger.d(TAG, "additionalProviderInfo: $additionalProviderInfo")
        logMaskedParam("userId", userId)
        logMaskedParam("accessToken", accessToken)
        if (!GamebaseAuth.isLoggedIn) {
            wrappedDataCallback.onCallback(
                null,
                GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN)
            )
            return
        }
        if (!loginInProgress.compareAndSet(false, true)) {
            wrappedDataCallback.onCallback(
                null,
                newLoginInProgressException()
            )
            return
        }

        val loginCommand =
            Runnable {
                startForcingProviderAuth(
                    activity, providerName, additionalProviderInfo, wrappedDataCallback, forcingMappingKey
                )
            }
        // Log out of the IdP first when required, then run the mapping login
        if (isNeedLogoutBeforeLogin) {
            // The flag is reset before the logout, so it affects one mapping call only. The IdP is
            // logged out only when it differs from the last logged-in provider, which leaves the
            // current login's provider alone.
            setNeedLogoutBeforeLogin(false)
            if (!providerName.equals(Gamebase.getLastLoggedInProvider(), ignoreCase = true)) {
                providerManager?.logout(
                    activity,
                    providerName
                ) { exception -> runMappingJobAfterLogout(loginCommand, exception) }
            } else loginCommand.run()
        } else loginCommand.run()
    }

    fun addMappingWithProvider(
        activity: Activity, providerName: String,
        additionalProviderInfo: Map<String, Any?>?,
        callback: GamebaseDataCallback<AuthToken>
    ) {
        // Same steps as addMappingForciblyWithIdP without the forcing key; the job it runs is
        // startProviderAuth.
        Logger.d(TAG, "addMapping($providerName)")
        val wrappedDataCallback =
            wrapCallback(callback)
        if (!GamebaseAuth.isLoggedIn) {
            wrappedDataCallback.onCallback(
                null,
                GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN)
            )
            return
        }
        logUserCredentials(GamebaseAuth.userId, accessToken)
        if (!loginInProgress.compareAndSet(false, true)) {
            wrappedDataCallback.onCallback(
                null,
                newLoginInProgressException()
            )
            return
        }

        val loginCommand = Runnable {
            startProviderAuth(
                activity, providerName, additionalProviderInfo, wrappedDataCallback
            )
        }
        // Log out of the IdP first when required, then run the mapping login
        if (isNeedLogoutBeforeLogin) {
            // The flag is reset first, and the logout is skipped when the provider matches the
            // last logged-in one.
            setNeedLogoutBeforeLogin(false)
            if (!providerName.equals(Gamebase.getLastLoggedInProvider(), ignoreCase = true)) {
                providerManager?.logout(
                    activity,
                    providerName
                ) { exception -> runLoginJobAfterLogout(loginCommand, exception) }
            } else loginCommand.run()
        } else loginCommand.run()
    }

    private fun startForcingProviderAuth(
        activity: Activity,
        providerName: String,
        additionalProviderInfo: Map<String, Any?>?,
        wrappedDataCallback: GamebaseDataCallback<AuthToken>,
        forcingMappingKey: String
    ) {
        // Opens the provider's UI, and the result continues in onForcingProviderLoginResult with
        // the forcing mapping key.
        if (providerManager != null) {
            providerManager!!.login(activity, providerName, additionalProviderInfo) { credential, error ->
                onForcingProviderLoginResult(
                    providerName,
                    wrappedDataCallback,
                    activity,
                    forcingMappingKey,
                    credential,
                    error
                )
            }
        } else {
            wrappedDataCallback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED))
        }
    }

    /**
     * @param needLogoutBeforeLogin if true, the IdP is logged out before the next mapping login.
     */
    /*
     * Entry points for the login and mapping callbacks and the last-logged-in login, which live in
     * their own files of this package; each hands on to the member above that does the work.
     */
    internal fun getAuthStrategy(): AuthStrategy = authStrategy!!

    internal fun getAuthProviderManager(): AuthProviderManager? = providerManager

    internal fun dismissProgressFor(progress: GamebaseProgress?) = dismissProgress(progress)

    internal fun clearAuthTokenFor(userId: String?) = clearAuthToken(userId)

    /**
     * The access token of the Gamebase token stored in preferences now.
     */
    internal fun getAccessTokenFromPrefFor(): String? = getAuthGamebaseToken()?.getAccessToken()

    /**
     * The Gamebase token loaded into memory when the strategy was initialized.
     */
    internal fun getAuthGamebaseTokenFor(): AuthGamebaseToken =
        authStrategy!!.getTokenManager().getLastLoggedInInfo().getCachedGBToken()

    internal fun handleBanInfoFor(
        activity: Activity,
        error: GamebaseException,
        wrappedDataCallback: GamebaseDataCallback<AuthToken>
    ) = handleBanOrError(activity, error, wrappedDataCallback)

    internal fun handleGuestMappingFor(
        lastLoginKey: String?,
        authToken: AuthToken,
        userId: String?,
        subCode: String?,
        extraParams: Map<String, Any>?
    ) = handleGuestMapping(lastLoginKey, authToken, userId, subCode, extraParams)

    internal fun isLoginErrorCodeFor(errorCode: Int): Boolean = isLoginErrorCode(errorCode)

    internal fun logMaskedParamFor(paramName: String, paramValue: String?) = logMaskedParam(paramName, paramValue)

    internal fun logoutProviderWithTokenFor(activity: Activity, providerName: String?, authToken: AuthToken) =
        logoutProviderWithToken(activity, providerName, authToken)

    internal fun onLastLoggedInLoginFailedFor(
        activity: Activity,
        lastLoggedInProvider: String,
        authToken: AuthToken?,
        error: GamebaseException,
        credential: AuthCredential,
        allowExternalIdPLogin: Boolean,
        shouldClearAuthToken: Boolean,
        shouldResetLastLoggedInProvider: Boolean,
        wrappedDataCallback: GamebaseDataCallback<AuthToken>
    ) = onLastLoggedInLoginFailed(
        activity, lastLoggedInProvider, authToken, error, credential, allowExternalIdPLogin,
        shouldClearAuthToken, shouldResetLastLoggedInProvider, wrappedDataCallback
    )

    /**
     * A login success from elsewhere in the package is saved through onLoginSuccess, which records
     * the provider without a user ID.
     */
    internal fun saveLoggedInTokenFor(providerName: String?, token: AuthToken) = onLoginSuccess(providerName, token)

    internal fun saveLoginStateFor(
        provider: String?,
        authToken: AuthToken,
        userId: String?,
        subCode: String?,
        extraParams: Map<String, Any>?
    ) = saveLoginState(provider, authToken, userId, subCode, extraParams)

    /**
     * Same rule as canSkipLogin: a logged-in user and ignore_already_logged_in set to true.
     */
    internal fun canLoginForLastLoggedIn(credential: AuthCredential?): Boolean = canSkipLogin(credential)

    internal fun loginForLastLoggedInWith(
        activity: Activity, credential: AuthCredential,
        allowExternalIdPLogin: Boolean, callback: GamebaseDataCallback<AuthToken>?
    ) = loginForLastLoggedIn(activity, credential, allowExternalIdPLogin, callback)

    /**
     * The next IdP mapping call reads this once and sets it back to false.
     */
    fun setNeedLogoutBeforeLogin(needLogoutBeforeLogin: Boolean) {
        this.needLogoutBeforeLogin = needLogoutBeforeLogin
    }

    /**
     * Asynchronized version of [.loginForLastLoggedIn].
     *
     * @see .loginForLastLoggedIn
     */
    fun loginForLastLoggedInAsync(
        activity: Activity, parameter: Map<String, Any?>?,
        callback: GamebaseDataCallback<AuthToken>
    ) {
        // Runs the package-level loginForLastLoggedIn in a default coroutine, passing the
        // callback, parameter map and activity. The private loginForLastLoggedIn of this object is
        // a different function.
        CoroutineLauncher.launchDefault {
            com.pridalio.android.gamebase.loginForLastLoggedIn(callback, parameter, activity)
        }
    }

    /**
     * @param launchingInfo Launching information
     */
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        // Launching updates go to the provider manager after initialize; before initialize they
        // are dropped.
        if (providerManager != null) {
            providerManager!!.onLaunchingInfoUpdate(launchingInfo)
        }
    }
}
