package com.pridalio.android.gamebase.auth.facebook

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.pridalio.android.gamebase.AuthCredential
import com.pridalio.android.gamebase.AuthProviderConfiguration
import auth.info.UserProfile
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.util.getManifestString
import com.pridalio.android.gamebase.logLevelFunc

import org.json.JSONException

/**
 * Facebook login provider.
 * This class is responsible for interacting with Facebook SDK to sign in using Facebook.
 *
 * @see AuthProvider
 */
class AuthFacebook : AuthProvider {
    /** Error from the Facebook SDK initialization. */
    private var error: GamebaseException? = null

    /** Current Gamebase login credentials. */
    private var credentials: AuthCredential? = null

    /** Current Gamebase login profile. */
    private var profile: UserProfile? = null

    /** Provider name. */
    private var providerName: String = ""

    /** Permissions. */
    private var permissions: List<String>? = null

    /** Callback manager. */
    private var callbackManager: CallbackManager? = null

    /** Login callback. */
    private var loginCallback: AuthProvider.LoginCallback? = null

    /**
     * Notify login canceled to callback
     */
    private fun onLoginCanceled() {
        // Clearing the callback after use means each login reports to the caller at most once.
        Logger.d(TAG, "Facebook login canceled.")

        // loginCallback may be null if it has been already invoked.
        loginCallback?.onCancel(null)
        loginCallback = null
    }

    /**
     * Initialize Facebook sdk
     *
     * @param context A [Context] instance
     * @param authProviderConfiguration A [AuthProviderConfiguration] instance
     * @return Return a GamebaseException instance object, but this can be null
     */
    private fun initializeFacebookSdk(context: Context, authProviderConfiguration: AuthProviderConfiguration): GamebaseException? {
        // A non-empty console clientId takes precedence; the manifest value is used only when it
        // is null or empty.
        val applicationId = resolveClientId(authProviderConfiguration.clientId,
            getManifestString(context, "com.facebook.sdk.ApplicationId", null, false).first)
        val clientToken = resolveClientToken(authProviderConfiguration.additionalInfo,
            getManifestString(context, "com.facebook.sdk.ClientToken", null, false).first)

        try {
            // Without an application ID the SDK is never initialized, and initialize() returns
            // before creating the callback manager.
            if (applicationId == null) {
                val error = GamebaseError.newError(DOMAIN, GamebaseError.AUTH_UNKNOWN_ERROR)
                logLevelFunc("$TAG.initializeFacebookSdk", "clientId == null", error)
                return error
            }
            Logger.v(TAG, "Facebook clientId: $applicationId")
            // The application ID and client token must be set before sdkInitialize, which reads
            // them.
            FacebookSdk.setApplicationId(applicationId)
            // A null or empty token is skipped, so any token the SDK already has is left in place.
            if (clientToken?.isNotEmpty() == true) {
                Logger.v(TAG, "Facebook clientToken: (masked)")
                FacebookSdk.setClientToken(clientToken)
            }
            FacebookSdk.sdkInitialize(context)
        } catch (e: Exception) {
            return GamebaseException("com.facebook.FacebookSdk",
                -1,
                "Exception from FacebookSdk.sdkInitialize", e)
        } catch (e: Error) {
            // Errors are caught as well as Exceptions, so any failure during SDK setup becomes a
            // GamebaseException instead of escaping initialize().
            return GamebaseException("com.facebook.FacebookSdk",
                -1,
                "Exception from FacebookSdk.sdkInitialize", e)
        }

        return null
    }

    /**
     * Parse permission from additionalInfo
     *
     * @param additionalInfo Console setting information
     */
    private fun parsePermissions(additionalInfo: Map<String?, Any?>?): List<String> {
        return if (additionalInfo != null) {
            val permissionFromServer = additionalInfo.get(PERMISSION_KEY)
            // An empty list from the server gives no permissions, not the defaults. Entries that
            // are not strings are dropped, so ["email", 1] becomes ["email"].
            if (permissionFromServer is List<*>) {
                val result = mutableListOf<String>()
                for (value in permissionFromServer) {
                    if (value is String) {
                        result.add(value)
                    }
                }
                result
            } else listOf("public_profile", "email")
        } else {
            listOf("public_profile", "email")
        }
    }

    /**
     * Open the login dialog.
     * It may first refresh the current access token and call the login method
     * when it is already log in state.
     *
     * @param activity an [Activity] instance
     * @param permissions permissions
     */
    private fun login(activity: Activity, permissions: List<String>) {
        val currentAccessToken = AccessToken.getCurrentAccessToken()

        // With a cached token, the login dialog opens only if the refresh fails. A successful
        // refresh reports login success without user interaction.
        if (currentAccessToken != null) {
            AccessToken.refreshCurrentAccessTokenAsync(object : AccessToken.AccessTokenRefreshCallback {
                override fun OnTokenRefreshFailed(exception: FacebookException?) {
                    Logger.d(TAG, "OnTokenRefreshFailed: ${exception?.message}")
                    // Even though it fails to refresh the cached access token,
                    // open the Facebook login dialog.
                    LoginManager.getInstance().logInWithReadPermissions(activity, permissions)
                }

                override fun OnTokenRefreshed(accessToken: AccessToken?) {
                    Logger.d(TAG, "OnTokenRefreshed($accessToken)")
                    // The refreshed token goes through the same profile request as a dialog login.
                    onLoginSuccess(accessToken)
                }
            })
        } else {
            LoginManager.getInstance().logInWithReadPermissions(activity, permissions)
        }
    }

    /**
     * Notify signIn success to callback
     *
     * @param token access token
     */
    private fun onLoginSuccess(token: AccessToken?) {
        Logger.d(TAG, "Facebook login success.")

        val tokenValue = token?.token
        val userId = token?.userId

        // Only a null or empty token is printed as is; any real value is masked.
        Logger.v(TAG, "Facebook token: ${if (tokenValue.isNullOrEmpty()) tokenValue else "(masked)"}")
        Logger.v(TAG, "Facebook userId: $userId")

        // Retrieve the member's profile data by using newMeRequest API.
        requestProfile(token) { response, exception ->
            exception?.let {
                Logger.d(TAG, "Request profile error: $exception")
                onLoginError(exception)
            } ?: run {
                Logger.d(TAG, "Request profile successful")
                // Passes credentials to callback
                val credential = AuthCredential(providerName, tokenValue, null)
                credentials = credential

                // Passes profile to callback
                response?.jsonObject?.let {
                    // If the JSON cannot be parsed, the previous profile value is left unchanged
                    // and login still succeeds.
                    try {
                        profile = UserProfile(it)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                loginCallback?.let {
                    it.onSuccess(credential, profile)
                    // Cleared after invoking so that later results cannot report success a second
                    // time.
                    loginCallback = null
                }
            }
        }
    }

    /**
     * Request profile to Facebook
     *
     * @param token
     * @param callback
     */
    private fun requestProfile(token: AccessToken?, callback: (response: GraphResponse?, exception: FacebookException?) -> Unit) {
        Logger.d(TAG, "Request profile.")
        // Create a newMeRequest
        val newMeRequest = GraphRequest.newMeRequest(token,
            GraphRequest.GraphJSONObjectCallback { `object`, response ->
                Logger.v(TAG, "Request profile completed($response)")
                val requestError = response?.error
                callback(response, requestError?.exception)
            })

        val parameters = Bundle()
        // The Graph API returns only the fields the granted permissions allow. For example, email
        // is missing unless the "email" permission was granted.
        parameters.putString("fields", "id, name, email, gender, birthday")

        newMeRequest.parameters = parameters
        newMeRequest.executeAsync()
    }

    /**
     * One callback is registered per initialize(). Cancel, success and error all go through the
     * handlers that clear loginCallback.
     */
    private fun registerCallback(manager: CallbackManager) {
        LoginManager.getInstance().registerCallback(
            manager,
            object : FacebookCallback<LoginResult> {
                override fun onCancel() {
                    onLoginCanceled()
                }

                override fun onSuccess(result: LoginResult) {
                    val token = result.accessToken
                    onLoginSuccess(token)
                }

                override fun onError(error: FacebookException) {
                    onLoginError(error)
                }
            }
        )
    }

    /**
     * Notify signIn failure to callback
     */
    private fun onLoginError(e: FacebookException) {
        Logger.e(TAG, "Facebook login error.", e)

        // loginCallback may be null if it has been already invoked.
        loginCallback?.let {
            // The Facebook exception is wrapped as the cause of Gamebase error 3009.
            val error = GamebaseError.newError(DOMAIN, 3009, e)
            it.onError(error)
            loginCallback = null
        }
    }

    /**
     * Check client id from argument or Android manifest
     *
     * @param clientId Client ID, this can be null
     */
    @Suppress("MemberVisibilityCanBePrivate")
    fun resolveClientId(clientId: String?, clientIdOfAndroidManifest: String?): String? {
        // If clientId is not set, the applicationId from Android Manifest is used.
        return if (clientId.isNullOrEmpty()) {
            // An empty string in clientId counts as unset, the same as null.
            clientIdOfAndroidManifest
        } else {
            clientId
        }
    }

    /**
     * Check client token from argument or Android manifest
     *
     * @param consoleAdditionalInfo Client token set by console
     * @param clientTokenFromGamebaseManifest Client token in GamebaseManifest
     */
    @Suppress("MemberVisibilityCanBePrivate")
    fun resolveClientToken(consoleAdditionalInfo: Map<String?, Any?>, clientTokenFromGamebaseManifest: String?): String? {
        // Client token from facebook_client_token of the console takes precedence.
        val clientTokenFromConsole = if (consoleAdditionalInfo.containsKey(CLIENT_TOKEN_KEY)) {
            // A non-string value under this key fails the cast rather than being ignored.
            consoleAdditionalInfo[CLIENT_TOKEN_KEY] as String?
        } else {
            null
        }

        // An empty console token falls back to the manifest value, the same as a missing one.
        return if (clientTokenFromConsole.isNullOrEmpty()) {
            clientTokenFromGamebaseManifest
        } else {
            clientTokenFromConsole
        }
    }

    companion object {
        private const val TAG = "AuthFacebook"
        private const val DOMAIN = "com.pridalio.android.gamebase.auth.facebook.AuthFacebook"

        private const val PERMISSION_KEY = "facebook_permission"
        private const val CLIENT_TOKEN_KEY = "facebook_client_token"
        private const val ENFORCE_APP2WEB_KEY = "enforce_app2web"
    }

    /**
     * Get login user's access token
     */
    override fun getAccessToken(): String? {
        // Get Facebook access token.
        // If this value is not null, then the user has signed-in Facebook.
        return AccessToken.getCurrentAccessToken()?.token
    }

    /**
     * Error of the Facebook SDK initialization.
     * Null if no specific error occurred.
     */
    override fun getError(): GamebaseException? {
        return error
    }

    /**
     * User profile. Null if the user has not logged yet.
     */
    override fun getProfile(): AuthProviderProfile? {
        return profile
    }

    override fun isLoggedIn(): Boolean {
        // Returns true regardless of the current Facebook session.
        return true
    }

    /**
     * Provider of this login.
     */
    override fun getProviderName(): String {
        return providerName
    }

    /**
     * Facebook log-in.
     *
     * @param activity an [Activity] instance
     * @param authProviderConfiguration a [AuthProviderConfiguration] instance
     * @param callback callback method when action completed
     */
    override fun authenticate(activity: Activity, authProviderConfiguration: AuthProviderConfiguration, callback: AuthProvider.LoginCallback?) {
        Logger.d(TAG, "Facebook login.")
        Logger.d(TAG, "additionalInfo:$authProviderConfiguration")
        // Permissions are parsed again from combinedInfo on each login, replacing the set parsed
        // from additionalInfo in initialize().
        permissions = parsePermissions(authProviderConfiguration.combinedInfo)
        loginCallback = callback
        login(activity, permissions!!)
    }

    /**
     * return adapter version.
     * @return (String) adapter version
     */
    override fun getAdapterVersion(): String {
        return "2.82.0"
    }

    /**
     * User ID. Null if the user has not logged yet.
     */
    override fun getUserId(): String? {
        return AccessToken.getCurrentAccessToken()?.userId
    }

    /**
     * It is be called when sign in is completed using the web-view and external browser.
     *
     * @param requestCode The integer request code originally supplied to startActivityForResult(), allowing you to identify who this result came from.
     * @param resultCode The integer result code returned by the child activity through its setResult().
     * @param data An Intent, which can return result data to the caller
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.d(TAG, "onActivityResult($requestCode, $resultCode, ($data))")

        // With no pending login, the result is not forwarded, so the registered Facebook callback
        // does not fire.
        if (loginCallback == null) {
            Logger.v(TAG, "login callback is null. do not proceed further sign-in process.")
            return
        }

        // callbackManager is null when SDK initialization failed, and then the result is dropped.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Initializes the Facebook SDK and registers the login callback.
     *
     * @param activity an [Activity] instance
     * @param authProviderConfiguration a [AuthProviderConfiguration] instance
     */
    override fun initialize(activity: Activity, authProviderConfiguration: AuthProviderConfiguration) {
        Logger.d(TAG, "initialize()")

        val sdkVersion = FacebookSdk.getSdkVersion()

        Logger.d(TAG, "Auth Facebook Adapter Version: ${getAdapterVersion()}")
        Logger.d(TAG, "Facebook SDK Version: $sdkVersion")

        providerName = authProviderConfiguration.providerName
        // Reset first, so a failed parse never leaves permissions from an earlier configuration.
        permissions = null

        FacebookSdk.setIsDebugEnabled(authProviderConfiguration.isDebugMode)

        val additionalInfo = authProviderConfiguration.additionalInfo
        permissions = parsePermissions(additionalInfo)

        Logger.i(TAG, "providerName: $providerName")
        Logger.i(TAG, "permission: $permissions")

        val context = activity.applicationContext
        // The error is stored so getError() can report it. Returning early leaves callbackManager
        // unset.
        error = initializeFacebookSdk(context, authProviderConfiguration)
        if (error != null) {
            return
        }

        // Web-only login when enforce_app2web is true or "true".
        if (additionalInfo.containsKey(ENFORCE_APP2WEB_KEY)) {
            try {
                // A Boolean value is read here. Any other type makes the cast throw, and the
                // string form is tried next.
                val enforceApp2WebBoolean = additionalInfo[ENFORCE_APP2WEB_KEY] as Boolean
                Logger.d(TAG, "enforce_app2web : $enforceApp2WebBoolean")

                if (enforceApp2WebBoolean) {
                    // The login behavior is changed only when the flag is true, so a false value
                    // leaves the previous behavior in place.
                    LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY)
                }
            } catch (e: Exception) {
                try {
                    val enforceApp2WebString = additionalInfo[ENFORCE_APP2WEB_KEY] as String?
                    Logger.d(TAG, "enforce_app2web : $enforceApp2WebString")

                    // Case-insensitive, so "TRUE" and "True" also force web-only login. A null
                    // string never matches.
                    if (enforceApp2WebString.equals("true", ignoreCase = true)) {
                        LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY)
                    }
                } catch (e: Exception) {
                    // nothing to do
                }
            }
        }

        // The callback is registered only after the SDK has been initialized successfully.
        callbackManager = CallbackManager.Factory.create()
        registerCallback(callbackManager!!)
    }

    /**
     * Log-out from Facebook.
     *
     * @param activity an [Activity] instance
     * @param callback callback method when action completed
     */
    override fun logout(activity: Activity?, callback: AuthProvider.LogoutCallback?) {
        // Logout from Facebook
        LoginManager.getInstance().logOut()

        // Clear current login data.
        credentials = null
        profile = null

        // Success is reported without any check of the Facebook logout result.
        callback?.onSuccess()
    }

    /**
     * Unlink user's Facebook account.
     *
     * @param activity an [Activity] instance
     * @param callback callback method when action completed
     */
    override fun unlink(activity: Activity, callback: AuthProvider.UnlinkCallback?) {
        // Logout from Facebook
        LoginManager.getInstance().logOut()

        // Clear current login data.
        credentials = null
        // Unlinking only logs out locally and clears cached data, exactly like logout().
        profile = null

        callback?.onSuccess()
    }
}
