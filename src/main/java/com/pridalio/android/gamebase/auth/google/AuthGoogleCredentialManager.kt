/*
 * Signs a user in with Google through the AndroidX Credential Manager and exposes the result
 * through the AuthProvider interface. initialize stores the provider name and client id, or
 * records a parameter error when the client id is empty. authenticate then uses that client id to
 * request a Google ID token on the main dispatcher. On success it stores an OIDC credential and a
 * profile, which the getters read back. logout and unlink drop that stored state and ask the
 * CredentialManager created by the last authenticate call to clear its credential state, with the
 * result delivered on a short-lived background thread.
 */
package com.pridalio.android.gamebase.auth.google

import app.auth.GoogleAuthProfile
import android.app.Activity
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
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import com.pridalio.android.gamebase.AuthCredential
import com.pridalio.android.gamebase.AuthProviderConfiguration
import com.pridalio.android.gamebase.ParameterErrors
import com.pridalio.android.gamebase.auth.AuthorizationProtocolType
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProvider.LoginCallback
import com.pridalio.android.gamebase.base.auth.AuthProvider.LogoutCallback
import com.pridalio.android.gamebase.base.auth.AuthProvider.UnlinkCallback
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.resource.CoroutineLauncher
import java.util.concurrent.Executor
import kotlinx.coroutines.Dispatchers

/**
 * @suppress
 */
class AuthGoogleCredentialManager : AuthProvider {
    /**
     * Used as it is when set; while it is null, authenticate builds a fresh request with the Sign
     * in with Google option on every call.
     */
    private var credentialRequest: GetCredentialRequest? = null

    /**
     * Set together with profile after an ID token is parsed, and cleared together with it by
     * resetState; getAccessToken reads the ID token from here.
     */
    private var authProviderCredential: AuthCredential? = null
    private var profile: GoogleAuthProfile? = null

    /**
     * Only initialize writes this, when the client id is missing; nothing in this class resets it.
     */
    private var error: GamebaseException? = null

    /**
     * Provider name from the configuration; it is both the result of getProviderName and the key
     * passed to AuthCredential.Builder.
     */
    private var appId = ""
    private var clientId = ""

    /**
     * Created by authenticate from the calling activity; until then, clearCredentialState has
     * nothing to clear and reports success directly.
     */
    private var credentialManager: CredentialManager? = null

    override fun isLoggedIn(): Boolean = true

    override fun getProviderName(): String = appId

    override fun getError(): GamebaseException? = error

    override fun initialize(activity: Activity, authProviderConfiguration: AuthProviderConfiguration) {
        Logger.d(TAG, "initialize()")

        appId = authProviderConfiguration.providerName

        // This local shadows the field, so the assignment below needs the qualified this to reach
        // the property.
        var clientId = authProviderConfiguration.clientId
        // On a null or empty id the field keeps its previous value, which is empty on first use,
        // and the error becomes visible through getError.
        if (clientId.isNullOrEmpty()) {
            this.error = ParameterErrors.emptyArgumentError("clientId")
            return
        }

        this@AuthGoogleCredentialManager.clientId = clientId
    }

    override fun authenticate(
        activity: Activity,
        authProviderConfiguration: AuthProviderConfiguration,
        callback: LoginCallback?
    ) {
        Logger.d(TAG, "login()")

        // A new manager is created for each attempt and kept, so a later logout or unlink clears
        // state through the same instance.
        val credentialManagerNotNull = CredentialManager.create(activity).also {
            this.credentialManager = it
        }

        // getCredential is a suspending call that can show account selection UI, so it runs in a
        // coroutine on the main dispatcher, and every callback method is invoked from there.
        CoroutineLauncher.launchNamed(
            "AuthGoogle.login",
            Dispatchers.Main
        ) {
            try {
                val signInWithGoogleOption: GetSignInWithGoogleOption =
                    GetSignInWithGoogleOption.Builder(clientId).build()
                val request = credentialRequest?: GetCredentialRequest.Builder()
                    .addCredentialOption(signInWithGoogleOption)
                    .build()

                val result = credentialManagerNotNull.getCredential(
                    activity,
                    request,
                )

                val credential = result.credential
                // Sign in with Google returns its token as a CustomCredential, whose type must
                // match the Google ID token type before its data bundle is parsed; any other
                // credential class or type ends in onError.
                if (credential is CustomCredential) {
                    if (credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                        try {
                            val googleIdTokenCredential = GoogleIdTokenCredential
                                .createFrom(credential.data)

                            logCredentialInfo(googleIdTokenCredential)

                            // The credential and profile are stored before the callback runs, so
                            // getters called from onSuccess already return the new values.
                            val authProviderCredential =
                                toAuthProviderCredential(googleIdTokenCredential)
                            this@AuthGoogleCredentialManager.authProviderCredential = authProviderCredential

                            val profile = createProfile(googleIdTokenCredential)
                            this@AuthGoogleCredentialManager.profile = profile

                            callback?.onSuccess(authProviderCredential, this@AuthGoogleCredentialManager.profile)
                        } catch (e: GoogleIdTokenParsingException) {
                            Log.w(TAG, "Received an invalid Google id token response.", e)

                            callback?.onError(
                                GamebaseError.newError(
                                    AUTH_ERROR_DOMAIN,
                                    EXTERNAL_LIBRARY_ERROR,
                                    e
                                )
                            )
                        }
                    } else {
                        Log.w(TAG, "Failed to getCredential(). Unexpected type of credential")

                        callback?.onError(
                            GamebaseError.newErrorWithAppendMessage(
                                AUTH_ERROR_DOMAIN,
                                EXTERNAL_LIBRARY_ERROR,
                                "Failed to getCredential(). Unexpected type of credential"
                            )
                        )
                    }
                } else {
                    Log.w(
                        TAG,
                        "Failed to getCredential(). Unexpected type of credential."
                    )

                    callback?.onError(
                        GamebaseError.newErrorWithAppendMessage(
                            AUTH_ERROR_DOMAIN,
                            EXTERNAL_LIBRARY_ERROR,
                            "Failed to getCredential(). Unexpected type of credential."
                        )
                    )
                }
            } catch (e: GetCredentialException) {
                // A cancelled account picker maps to onCancel rather than onError; every other
                // credential failure is wrapped under the external library error code.
                if (e.type == GetCredentialException.TYPE_USER_CANCELED) {
                    Log.d(TAG, "User cancel during getCredential.")
                    callback?.onCancel(null)
                } else {
                    Log.w(
                        TAG,
                        "Error occurred during getCredential. ${e.errorMessage}"
                    )

                    callback?.onError(
                        GamebaseError.newError(
                            AUTH_ERROR_DOMAIN,
                            EXTERNAL_LIBRARY_ERROR,
                            e
                        )
                    )
                }
            } catch (e: Exception) {
                // Catches anything else thrown while building the request or reading the result,
                // so the callback still receives an error instead of the coroutine failing
                // silently.
                Log.w(
                    TAG,
                    "Exception occurred during getCredential. ${e.message}"
                )

                callback?.onError(
                    GamebaseError.newError(
                        AUTH_ERROR_DOMAIN,
                        EXTERNAL_LIBRARY_ERROR,
                        e
                    )
                )
            }
        }
    }

    override fun getAdapterVersion(): String = "2.82.0"

    override fun getAccessToken(): String? = authProviderCredential?.accessToken

    override fun getUserId(): String? = profile?.userId

    override fun getProfile(): AuthProviderProfile? = profile

    override fun logout(activity: Activity?, callback: LogoutCallback?) {
        Logger.d(TAG, "logout()")

        // State is dropped before clearing starts, so getAccessToken, getUserId and getProfile
        // return null even if the clear later fails.
        resetState()

        clearCredentialState(
            ClearCredentialStateRequest(),
            onSuccess = {
                callback?.onSuccess()
            },
            onFailure = {
                callback?.onError(it)
            }
        )
    }

    /**
     * Behaves the same as logout: it resets the stored state and clears the credential state,
     * reporting through the unlink callback.
     */
    override fun unlink(activity: Activity, callback: UnlinkCallback?) {
        Logger.d(TAG, "withdraw()")

        resetState()

        clearCredentialState(
            ClearCredentialStateRequest(),
            onSuccess = {
                callback?.onSuccess()
            },
            onFailure = {
                callback?.onError(it)
            }
        )
    }

    private fun logCredentialInfo(googleIdTokenCredential: GoogleIdTokenCredential) {
        Logger.v(TAG, "displayName: ${googleIdTokenCredential.displayName}")
        Logger.v(TAG, "givenName: ${googleIdTokenCredential.givenName}")
        Logger.v(TAG, "familyName: ${googleIdTokenCredential.familyName}")
        Logger.v(TAG, "id: ${googleIdTokenCredential.id}")
        Logger.v(TAG, "profilePictureUri: ${googleIdTokenCredential.profilePictureUri}")
    }

    /**
     * photoUrl is assigned only when the credential carries a picture URI; otherwise the profile
     * keeps its own default.
     */
    private fun createProfile(googleIdTokenCredential: GoogleIdTokenCredential) =
        GoogleAuthProfile().apply {
            this.displayName = googleIdTokenCredential.displayName
            this.givenName = googleIdTokenCredential.givenName
            this.familyName = googleIdTokenCredential.familyName
            setUserId(googleIdTokenCredential.id)
            googleIdTokenCredential.profilePictureUri?.let {
                this.photoUrl = it.toString()
            }
        }

    /**
     * The Google ID token is stored in the access token slot and marked as OIDC, so the value
     * returned by getAccessToken is the ID token itself.
     */
    private fun toAuthProviderCredential(googleIdTokenCredential: GoogleIdTokenCredential) =
        AuthCredential.Builder(appId)
            .setAccessToken(googleIdTokenCredential.idToken)
            .setAuthorizationProtocol(AuthorizationProtocolType.oidc)
            .build()

    private fun resetState() {
        authProviderCredential = null
        profile = null
    }

    private fun clearCredentialState(
        request: ClearCredentialStateRequest,
        onSuccess: () -> Unit,
        onFailure: (GamebaseException) -> Unit
    ) {
        val cancellationSignal = CancellationSignal()
        val callback = ClearCredentialCallback(onSuccess, onFailure)

        // Each call starts its own HandlerThread, so the clear result is delivered off the main
        // thread.
        val thread = HandlerThread("BackgroundThread")
        thread.start()
        val handler = Handler(thread.looper)
        // quitSafely still lets the runnable that was just posted run before the looper stops, so
        // the thread delivers the clear result and then ends.
        val executor = Executor {
            handler.post(it)
            thread.quitSafely()
        }

        if (credentialManager != null) {
            credentialManager!!.clearCredentialStateAsync(
                request,
                cancellationSignal,
                executor,
                callback
            )
        } else {
            // Without a manager there is nothing to clear, so the unused thread is stopped and
            // success is reported synchronously on the caller's thread.
            thread.quitSafely()
            onSuccess()
        }
    }

    /**
     * Adapts the Credential Manager clear callback to plain lambdas, wrapping any
     * ClearCredentialException in a GamebaseException with the external library error code.
     */
    class ClearCredentialCallback(
        private val onSuccess: () -> Unit,
        private val onFailure: (GamebaseException) -> Unit
    ) : CredentialManagerCallback<Void?, ClearCredentialException> {
        override fun onResult(result: Void?) {
            onSuccess()
        }

        override fun onError(error: ClearCredentialException) {
            val e = GamebaseError.newError(AUTH_ERROR_DOMAIN, EXTERNAL_LIBRARY_ERROR, error)
            Logger.w(TAG, "clear credential state failed.")
            onFailure(e)
        }
    }

    /**
     * The Credential Manager returns its result through the coroutine rather than through an
     * activity result, so nothing is handled here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    companion object {
        const val TAG = "AuthGoogleCredential"
        private const val AUTH_ERROR_DOMAIN = "com.pridalio.android.gamebase.auth.google.AuthGoogleCredential"
        private const val EXTERNAL_LIBRARY_ERROR = 3009
    }
}
