/*
 * Provides Google sign-in for the auth provider interface using Android Credential Manager,
 * turning a Google ID token into a provider credential and a profile. initialize2 reads the
 * provider name and client id. login2 requests a credential on the main dispatcher and stores the
 * resulting credential and profile, and the getters read from them. logout2 and withdraw2 both
 * drop that session state and then ask the CredentialManager created by the last login2 to clear
 * its credential state. Callbacks may fire on the main thread for login and on a short-lived
 * background thread for clearing.
 */
package com.pridalio.android.gamebase.auth.google

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.CancellationSignal
import android.os.Handler
import android.os.HandlerThread
import android.util.Log

import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.GetCredentialException

import authprofile.GoogleAuthProfile

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import com.pridalio.android.gamebase.ErrorFactory
import com.pridalio.android.gamebase.auth.AuthorizationProtocolType
import com.pridalio.android.gamebase.authprovider.AuthProviderConfiguration
import com.pridalio.android.gamebase.authprovider.AuthProviderCredential
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.coroutine.CoroutineLauncher

import java.util.concurrent.Executor

import kotlinx.coroutines.Dispatchers

public class AuthGoogle : AuthProvider {
    /**
     * Set from the configuration in initialize2 and stamped onto every credential built in
     * createProviderCredential.
     */
    private var providerId: String = ""
    /**
     * Stays null unless initialize2 found no client id; it is exposed through getError rather than
     * thrown.
     */
    private var initError: GamebaseException? = null

    /**
     * Keeps its empty default when the configured client id is null or empty, and login2 still
     * passes it to the sign-in option.
     */
    private var clientId: String = ""
    /**
     * Session state written by a successful login2 and cleared by clearSession; getAccessToken and
     * the profile getters read it.
     */
    private var providerCredential: AuthProviderCredential? = null
    private var profile: GoogleAuthProfile? = null
    /**
     * Replaced on every login2 call; clearCredentialState uses whichever instance the latest login
     * created.
     */
    private var credentialManager: CredentialManager? = null
    /**
     * When non-null it is reused as is and the freshly built Google option is ignored.
     */
    private var credentialRequest: GetCredentialRequest? = null

    override fun getAdapterVersion(): String {
        return "2.70.0"
    }

    override fun initialize2(
        applicationContext: Context,
        authProviderConfiguration: AuthProviderConfiguration
    ) {
        Logger.d(TAG, "initialize()")
        Logger.d(TAG, "Auth Google Adapter Version: ${getAdapterVersion()}")

        providerId = authProviderConfiguration.getProviderName()

        val clientId = authProviderConfiguration.getClientId()

        // Both null and "" count as missing, so initialization records an error but does not stop.
        if (clientId.isNullOrEmpty()) {
            initError = ErrorFactory.Configuration.missingValue("clientId")
        } else {
            this.clientId = clientId
            Logger.i(TAG, "clientId: $clientId")
        }
    }

    override fun login2(
        activity: Activity,
        authProviderConfiguration: AuthProviderConfiguration,
        callback: AuthProvider.LoginCallback?
    ) {
        Logger.d(TAG, "login()")

        // Created from the activity and cached so logout and withdraw can clear the same manager's
        // state later.
        val credentialManager = CredentialManager.create(activity).also { this.credentialManager = it }

        // getCredential suspends and shows system UI, so the work runs in a coroutine on the main
        // dispatcher.
        CoroutineLauncher.launch(TAG + ".login", Dispatchers.Main) {
            try {
                val googleIdOption = GetSignInWithGoogleOption.Builder(clientId)
                    .build()

                // Falls back to a one-option request when no prepared request is stored.
                val request = credentialRequest ?: GetCredentialRequest.Builder()
                    .addCredentialOption(googleIdOption)
                    .build()

                val result = credentialManager.getCredential(activity, request)

                // Only a CustomCredential whose type is the Google ID token type is accepted; any
                // other credential class or type ends in onFailure with error code 3009.
                when (val credential = result.credential) {
                    is CustomCredential -> {
                        if (credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                            try {
                                val googleIdTokenCredential = GoogleIdTokenCredential
                                    .createFrom(credential.data)
                                logCredentialDetails(googleIdTokenCredential)

                                // The fields are assigned before the callback so getAccessToken
                                // and getUserId already return the new values inside onSuccess.
                                providerCredential = createProviderCredential(googleIdTokenCredential)
                                profile = createProfile(googleIdTokenCredential)

                                callback?.onSuccess(providerCredential, profile)
                            } catch (e: GoogleIdTokenParsingException) {
                                Log.w(TAG, "Received an invalid Google id token response.", e)
                                val error = GamebaseError.newError(DOMAIN, AUTH_EXTERNAL_LIBRARY_ERROR, e)
                                callback?.onFailure(error)
                            }
                        } else {
                            Log.w(TAG, "Failed to getCredential(). Unexpected type of credential")
                            val error = GamebaseError.newErrorWithAppendMessage(
                                DOMAIN,
                                AUTH_EXTERNAL_LIBRARY_ERROR,
                                "Failed to getCredential(). Unexpected type of credential"
                            )
                            callback?.onFailure(error)
                        }
                    }

                    else -> {
                        Log.w(TAG, "Failed to getCredential(). Unexpected type of credential.")
                        val error = GamebaseError.newErrorWithAppendMessage(
                            DOMAIN,
                            AUTH_EXTERNAL_LIBRARY_ERROR,
                            "Failed to getCredential(). Unexpected type of credential."
                        )
                        callback?.onFailure(error)
                    }
                }
            } catch (e: GetCredentialException) {
                // Cancellation is recognised by comparing the exception's type string; it reports
                // onCancel with no error, and every other getCredential failure becomes a 3009
                // error that wraps the exception.
                if (e.type == "android.credentials.GetCredentialException.TYPE_USER_CANCELED") {
                    Log.d(TAG, "User cancel during getCredential.")
                    callback?.onCancel(null)
                } else {
                    Log.w(TAG, "Error occurred during getCredential. ${e.errorMessage}")
                    val error = GamebaseError.newError(DOMAIN, AUTH_EXTERNAL_LIBRARY_ERROR, e)
                    callback?.onFailure(error)
                }
            }
        }
    }

    override fun getProviderId(): String = providerId

    override fun getError(): GamebaseException? = initError

    /**
     * Returns the Google ID token, because createProviderCredential stores it as the access token.
     */
    override fun getAccessToken(): String? = providerCredential?.getAccessToken()

    override fun logout2(
        activity: Activity?,
        callback: AuthProvider.LogoutCallback?
    ) {
        Logger.d(TAG, "logout()")
        // Local session data is dropped before the asynchronous clear, so it is gone even if
        // clearing later fails.
        clearSession()
        clearCredentialState(
            ClearCredentialStateRequest(),
            onSuccess = { callback?.onSuccess() },
            onError = { e -> callback?.onFailure(e) }
        )
    }

    /**
     * Withdraw is advertised as supported, and it performs the same local and Credential Manager
     * clearing as logout.
     */
    override fun supportsWithdraw(): Boolean = true

    override fun withdraw2(
        activity: Activity,
        callback: AuthProvider.WithdrawCallback?
    ) {
        Logger.d(TAG, "withdraw()")
        clearSession()
        clearCredentialState(
            ClearCredentialStateRequest(),
            onSuccess = { callback?.onSuccess() },
            onError = { e -> callback?.onFailure(e) }
        )
    }

    override fun getAuthProviderProfile(): AuthProviderProfile? = profile

    override fun getUserId(): String? = profile?.userId

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    /**
     * 클라이언트에서 GoogleIdTokenCredential를 가져와 제공자 인증 정보를 생성합니다.
     *
     * @param credential GoogleIdTokenCredential 객체
     * @return 생성된 AuthProviderCredential 객체
     */
    private fun createProviderCredential(credential: GoogleIdTokenCredential): AuthProviderCredential {
        val providerCredentialBuilder = AuthProviderCredential.Builder(providerId)
        // The OIDC ID token fills the access-token slot, matching the oidc protocol set on the
        // next line.
        providerCredentialBuilder.setAccessToken(credential.idToken)
        providerCredentialBuilder.setAuthorizationProtocol(AuthorizationProtocolType.oidc)
        return providerCredentialBuilder.build()
    }

    private fun createProfile(credential: GoogleIdTokenCredential): GoogleAuthProfile {
        val profile = GoogleAuthProfile()
        profile.setDisplayName(credential.displayName)
        profile.setGivenName(credential.givenName)
        profile.setFamilyName(credential.familyName)
        profile.setUserId(credential.id)
        // The image URL is set only when Google returns a picture URI; otherwise the profile
        // leaves it at its default.
        credential.profilePictureUri?.let { profile.setProfileImageUrl(it.toString()) }
        return profile
    }

    private fun logCredentialDetails(credential: GoogleIdTokenCredential) {
        Logger.v(TAG, "displayName: ${credential.displayName}")
        Logger.v(TAG, "givenName: ${credential.givenName}")
        Logger.v(TAG, "familyName: ${credential.familyName}")
        Logger.v(TAG, "id: ${credential.id}")
        Logger.v(TAG, "profilePictureUri: ${credential.profilePictureUri}")
    }

    /**
     * Resets only the login results; clientId, providerId and the cached credentialManager survive
     * so a later login or clear can reuse them.
     */
    private fun clearSession() {
        providerCredential = null
        profile = null
    }

    // Without a credential manager (no login yet) there is nothing to clear, so success is reported directly.
    private fun clearCredentialState(
        request: ClearCredentialStateRequest,
        onSuccess: () -> Unit,
        onError: (GamebaseException) -> Unit
    ) {
        val cancellationSignal = CancellationSignal()
        val clearCredentialCallback = ClearCredentialCallback(onSuccess, onError)
        // A new thread is started for each clear so the callback runs off the main thread.
        val backgroundThread = HandlerThread("BackgroundThread")
        backgroundThread.start()

        val handler = Handler(backgroundThread.looper)
        // The executor posts the callback to the thread's looper and then calls quitSafely, which
        // lets that already-posted message run before the looper stops.
        val executor = Executor { runnable ->
            handler.post(runnable)
            backgroundThread.quitSafely()
        }

        // The async call returns Unit, so the elvis branch runs only when credentialManager is
        // null; in that case the unused thread is stopped and success is reported.
        credentialManager?.clearCredentialStateAsync(
            request,
            cancellationSignal,
            executor,
            clearCredentialCallback
        ) ?: run {
            backgroundThread.quitSafely()
            onSuccess()
        }
    }

    /**
     * Adapts the Credential Manager callback to the plain lambdas passed from logout2 and
     * withdraw2, so those lambdas run on the background thread.
     */
    private class ClearCredentialCallback(
        private val onSuccess: () -> Unit,
        private val onFailure: (GamebaseException) -> Unit
    ) : CredentialManagerCallback<Void?, ClearCredentialException> {

        override fun onResult(void: Void?) = onClearSuccess(void)

        private fun onClearSuccess(void: Void?) = onSuccess()

        override fun onError(e: ClearCredentialException) = onClearError(e)

        /**
         * The library exception is wrapped as a GamebaseError with this class's domain and code
         * 3009 before it reaches the caller.
         */
        private fun onClearError(e: ClearCredentialException) {
            val error = GamebaseError.newError(DOMAIN, AUTH_EXTERNAL_LIBRARY_ERROR, e)
            Logger.w(TAG, "clear credential state failed.")
            onFailure(error)
        }
    }

    /**
     * Every error raised by this provider uses DOMAIN with code 3009, whether it comes from
     * parsing, credential retrieval or clearing.
     */
    companion object {
        private const val TAG = "AuthGoogle"
        private const val DOMAIN = "com.pridalio.android.gamebase.auth.google.AuthGoogle"
        private const val AUTH_EXTERNAL_LIBRARY_ERROR = 3009
    }
}
