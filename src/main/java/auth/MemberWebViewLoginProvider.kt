/*
 * Base provider for member logins done in a web view. initialize() validates its arguments and
 * takes the provider name. authenticate() builds a login URL from the configured base URL plus a
 * query of service code, client ID, callback scheme, optional token kind and subclass URL
 * parameters, then starts the login activity for a result. onActivityResult() turns the returned
 * session, token or authorization code into an AuthCredential, or reports a cancel or an error,
 * and clears the stored callback so a login is answered once. Subclasses can change the activity,
 * the URL parameters and the callback parameters.
 */
package auth

import android.app.Activity
import android.content.Intent
import com.pridalio.android.gamebase.AuthCredential
import com.pridalio.android.gamebase.AuthProviderConfiguration
import com.pridalio.android.gamebase.ParameterErrors
import com.pridalio.android.gamebase.auth.activity.MemberWebViewLoginActivity
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.log.Logger
import java.net.URI
import java.util.Locale

abstract class MemberWebViewLoginProvider : AuthProvider {

    /**
     * Set by authenticate() and cleared once onActivityResult() has delivered a result; while it
     * is null, onActivityResult() ignores any result.
     */
    private var callback: AuthProvider.LoginCallback? = null
    /**
     * Set by a successful web view login and cleared by logout() and unlink(); getAccessToken()
     * reads it.
     */
    private var authResult: AuthCredential? = null
    private var error: GamebaseException? = null
    /**
     * Empty until initialize() validates its inputs; then taken from the configuration and sent as the
     * service code.
     */
    private var providerName: String = ""

    /**
     * Returns true whatever the login state.
     */
    override fun isLoggedIn(): Boolean {
        return true
    }


    override fun getAccessToken(): String? {
        // Prefers the access token, falling back to the one-time session when it is null.
        return authResult?.accessToken ?: authResult?.memberOneTimeSession
    }

    override fun getProfile(): Nothing? {
        return null
    }

    override fun getProviderName(): String {
        return providerName
    }

    override fun getError(): GamebaseException? {
        // Holds the validation failure from initialize(), or one set by a subclass.
        return error
    }

    override fun authenticate(
        activity: Activity,
        authProviderConfiguration: AuthProviderConfiguration,
        callback: AuthProvider.LoginCallback?
    ) {
        Logger.d(LogTag.AUTH_MEMBER_WEBVIEW_LOGIN_BASE, "login()")

        // Stored because the activity's answer arrives later, in onActivityResult().
        this.callback = callback

        val intent = Intent(activity, getActivityClass())

        // providerName is still empty here if initialize() failed or never ran.
        val items: HashMap<String, Any?> = hashMapOf(
            ParamKeys.SOCIAL_NETWORKING_SERVICE_CODE to providerName,
            ParamKeys.CLIENT_ID to authProviderConfiguration.clientId,
            ParamKeys.SVC_URL to Constants.AUTH_SERVICE_SCHEME
        )

        val tokenKind = authProviderConfiguration.tokenKind
        if (tokenKind != null) {
            items[ParamKeys.TOKEN_KIND] = tokenKind
        }

        // Added after the base entries, so a subclass key equal to a base key replaces that entry.
        items.putAll(urlParams)

        // Example: entries clientId=abc and tokenKind=t give "&clientId=abc&tokenKind=t"; the
        // order follows HashMap iteration, not insertion, and values go in through their string
        // form.
        var query = items.map { (key, value) -> "&$key=$value" }.fold("") { acc, item ->
            acc + item
        }

        // Drops the leading "&", giving "clientId=abc&tokenKind=t"; an empty map leaves the query
        // empty.
        query = if (query.isEmpty()) {
            ""
        } else {
            query.substring(1)
        }

        // A null gamebaseLoginUrl fails the !! and a malformed one fails parsing; both end in the
        // same error callback.
        val uri: URI = try {
            URI(authProviderConfiguration.gamebaseLoginUrl!!)
        } catch (e: Exception) {
            callback?.onError(
                GamebaseError.newError(
                    Constants.DOMAIN,
                    Constants.AUTH_ERROR_CODE,
                    GamebaseException(
                        Constants.DOMAIN,
                        UNKNOWN_RESULT_CODE,
                        "[$providerName] 'loginUrls.gamebaseUrl' is not exist in launchingInfo."
                    )
                )
            )
            // Cleared so a later activity result cannot reach this callback.
            this.callback = null
            return
        }

        // Keeps only the scheme, authority and path of the configured URL; any query or fragment
        // it had is replaced by the built query and no fragment, and this constructor quotes
        // characters not legal in those parts.
        val fullUri = URI(
            uri.scheme,
            uri.authority,
            uri.path,
            query,
            null
        )

        var title = authProviderConfiguration.title
        val titleBgColor = authProviderConfiguration.titleBgColor
        val titleTextColor = authProviderConfiguration.titleTextColor

        // Example: providerName "abc" gives "ABC Login" and an empty name gives "GAMEBASE Login";
        // Locale.ROOT keeps the upper-casing independent of the device language.
        if (title == null) {
            val builder = StringBuilder()
            title = builder.append(providerName.ifEmpty { "GAMEBASE" }.uppercase(Locale.ROOT)).append(" Login").toString()
        }

        intent.putExtra(IntentKeys.URL_TITLE_OF_WEBVIEW_LOGIN_PAGE, title)

        if (titleBgColor != null) {
            intent.putExtra(IntentKeys.URL_TITLE_BG_COLOR, titleBgColor)
        }

        if (titleTextColor != null) {
            intent.putExtra(IntentKeys.URL_TITLE_TEXT_COLOR, titleTextColor)
        }

        intent.putExtra(IntentKeys.URL_TO_OPEN, fullUri.toString())
        // Same scheme that the query sends as svcUrl.
        intent.putExtra(IntentKeys.SERVICE_CALLBACK_URL, Constants.AUTH_SERVICE_SCHEME)

        // The result reaches onActivityResult() under this request code only if the host
        // activity's result is passed on to this provider.
        activity.startActivityForResult(intent, RequestCode.AUTH_PROVIDER_WEB_VIEW_LOGIN)
    }

    override fun getUserId(): Nothing? {
        return null
    }

    override fun onActivityResult(
        requestCode: Int, resultCode: Int, data: Intent?
    ) {
        // No pending login, for example because a result was already delivered, so this result is
        // dropped.
        if (callback == null) {
            Logger.v(
                LogTag.AUTH_MEMBER_WEBVIEW_LOGIN_BASE,
                "[" + providerName + "] login callback is null. Do not proceed further sign-in process."
            )
            return
        }

        // Other request codes match no branch, so the callback stays in place.
        when (requestCode) {
            RequestCode.AUTH_PROVIDER_WEB_VIEW_LOGIN -> when (resultCode) {
                Activity.RESULT_OK -> {
                    val authSession: String? = data?.getStringExtra("authSession")
                    val accessToken: String? = data?.getStringExtra("accessToken")
                    val authCode: String? = data?.getStringExtra("authCode")


                    val authSessionExists = !authSession.isNullOrEmpty()
                    val accessTokenExists = !accessToken.isNullOrEmpty()

                    // At least one of session or token must be non-empty; an authorization code
                    // alone is rejected.
                    if (!authSessionExists && !accessTokenExists) {
                        callback?.onError(
                            GamebaseError.newError(
                                Constants.DOMAIN, Constants.AUTH_ERROR_CODE, GamebaseException(
                                    Constants.DOMAIN, UNKNOWN_RESULT_CODE,
                                    "AuthMemberWebViewLoginBase finished with success," +
                                            " but 'authSession' or 'accessToken' or 'authCode' is not exist."
                                )
                            )
                        )
                        return
                    }

                    val item: HashMap<String, Any?> = hashMapOf(
                        "provider_name" to providerName,
                    )
                    // Subclass callback parameters come after "provider_name" and can replace it,
                    // while the keys set below replace any matching subclass keys.
                    item.putAll(getCallbackParams())

                    if (authSession != null) {
                        item["member_one_time_session"] = authSession
                        Logger.v(LogTag.AUTH_MEMBER_WEBVIEW_LOGIN_BASE, "authSession received")
                    }
                    if (accessToken != null) {
                        item["access_token"] = accessToken
                        Logger.v(LogTag.AUTH_MEMBER_WEBVIEW_LOGIN_BASE, "accessToken received")
                    }

                    if (authCode != null) {
                        item["authorization_code"] = authCode
                        Logger.v(LogTag.AUTH_MEMBER_WEBVIEW_LOGIN_BASE, "authCode received")
                    }

                    authResult = AuthCredential(item)
                    callback?.onSuccess(authResult!!, null)
                    // Cleared after delivery so a repeated result is stopped by the null check at
                    // the top.
                    callback = null
                }

                Activity.RESULT_CANCELED -> {
                    this.callback?.onCancel(data)
                    callback = null
                }

                else -> {
                    // The error detail is parsed from the JSON string that the activity returns as
                    // "errorJsonString".
                    val error = GamebaseError.newError(
                        Constants.DOMAIN,
                        Constants.AUTH_ERROR_CODE,
                        GamebaseException.from(data?.getStringExtra("errorJsonString"))
                    )

                    // Passes along the login URL the activity reported, when it sent one.
                    if (data != null && data.hasExtra("loginUrl")) {
                        error.putExtra("loginUrl", data.getStringExtra("loginUrl"))
                    }

                    this.callback?.onError(error)
                    callback = null
                }
            }
        }
    }

    override fun initialize(
        activity: Activity,
        authProviderConfiguration: AuthProviderConfiguration
    ) {
        Logger.d(LogTag.AUTH_MEMBER_WEBVIEW_LOGIN_BASE, "initialize()")

        // The activity is checked first and the configuration only if that passed, so error holds
        // the first failure.
        error = ParameterErrors.validateNotNull(activity, "activity")
        if (error == null
        ) {
            error = ParameterErrors.validateNotNull(authProviderConfiguration, "authProviderConfiguration")
        }
        if (error != null) {
            // On failure providerName stays empty and getError() returns the error.
            return  // invalid parameters
        }
        providerName = authProviderConfiguration.providerName
    }

    override fun logout(
        activity: Activity?,
        callback: AuthProvider.LogoutCallback?
    ) {
        Logger.d(LogTag.AUTH_MEMBER_WEBVIEW_LOGIN_BASE, "logout()")

        // Only the stored credential is dropped; no web view or network call is made.
        this.authResult = null
        callback?.onSuccess()
    }

    override fun unlink(activity: Activity, callback: AuthProvider.UnlinkCallback?) {
        Logger.d(LogTag.AUTH_MEMBER_WEBVIEW_LOGIN_BASE, "withdraw()")

        // Same as logout(): drops the credential and reports success.
        this.authResult = null
        callback?.onSuccess()
    }

    /**
     * Lets subclasses record a failure that getError() then returns.
     */
    protected fun setError(error: GamebaseException?) {
        this.error = error
    }

    /**
     * Entries merged into the credential map on a successful login; empty by default.
     */
    open fun getCallbackParams(): Map<String, Any> {
        return mapOf()
    }

    /**
     * Extra query parameters for the login URL, merged after the base ones; empty by default.
     */
    open val urlParams: Map<String, Any>
        get() = mapOf()


    /**
     * Activity that authenticate() starts; a subclass may supply its own.
     */
    open fun getActivityClass(): Class<*> {
        return MemberWebViewLoginActivity::class.java
    }

    private object RequestCode {
        /**
         * Request Code for 'MemberWebViewLoginActivity'
         */
        const val AUTH_PROVIDER_WEB_VIEW_LOGIN: Int = 38503
    }

    private object IntentKeys {
        const val SERVICE_CALLBACK_URL: String = "serviceCallbackUrl"

        /**
         * Parameter Keys for Intent (Open 'MemberWebViewLoginActivity')
         */
        const val URL_TO_OPEN: String = "url" // MANDATORY

        /**
         * Optional Parameter Keys for Intent (Open 'MemberWebViewLoginActivity')
         */
        const val URL_TITLE_OF_WEBVIEW_LOGIN_PAGE: String = "title" // OPTIONAL. default: upper-cased provider name + ' Login'

        const val URL_TITLE_BG_COLOR: String = "titleBgColor" // OPTIONAL
        const val URL_TITLE_TEXT_COLOR: String = "titleTextColor" // OPTIONAL
    }

    private object ParamKeys {
        const val SOCIAL_NETWORKING_SERVICE_CODE: String = "socialNetworkingServiceCode"
        const val TOKEN_KIND: String = "tokenKind"
        const val SVC_URL: String = "svcUrl"
        const val CLIENT_ID: String = "clientId"
    }

    private object LogTag {
        const val AUTH_MEMBER_WEBVIEW_LOGIN_BASE: String = "AuthMemberWebViewLoginBase"
    }

    private object Constants {
        /**
         * Gamebase Service's Auth URL Scheme
         */
        const val AUTH_SERVICE_SCHEME: String = "gamebase://toast.gamebase/auth"

        const val DOMAIN: String = "com.pridalio.android.gamebase.auth.AuthMemberWebViewLoginBase"

        /**
         * Code used for every error this class creates itself.
         */
        const val AUTH_ERROR_CODE: Int = 3009
    }
}
