/*
 * Adapts Google Sign-In to the AuthProvider interface. initialize builds sign-in options that
 * request an ID token, a server auth code and any scopes given in the configuration. authenticate
 * first tries a silent sign-in and falls back to the sign-in activity, whose result comes back
 * through onActivityResult. A signed-in account becomes an AuthCredential holding the server auth
 * code plus a GoogleAuthProfile. After every outcome the pending LoginCallback and activity are
 * cleared. logout and unlink wrap the signOut and revokeAccess tasks and pass their results to the
 * caller's callback through one private AuthCallback shape.
 */
package com.pridalio.android.gamebase.auth.google

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.R
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.Task
import com.pridalio.android.gamebase.AuthCredential
import com.pridalio.android.gamebase.AuthProviderConfiguration
import com.pridalio.android.gamebase.ParameterErrors
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.base.log.Logger
import app.auth.GoogleAuthProfile

class AuthGoogleLegacy : AuthProvider {
  private lateinit var signInClient: GoogleSignInClient
  private var googleProfile: GoogleAuthProfile? = null
  override fun getProfile(): AuthProviderProfile? = googleProfile
  /**
   * This is set only when initialize gets past the clientId check. authenticate reads it, so
   * calling authenticate without such an initialize throws on the unset lateinit property.
   */
  private lateinit var signInOptions: GoogleSignInOptions
  private lateinit var configuredProviderName: String
  override fun getProviderName(): String = configuredProviderName

  /**
   * Set only by initialize when clientId is null or empty; nothing here resets it.
   */
  private var gamebaseError: GamebaseException? = null
  override fun getError(): GamebaseException? = gamebaseError

  override fun getAccessToken(): String? = null

  override fun isLoggedIn(): Boolean {
    return true
  }

  override fun getAdapterVersion(): String = "2.82.0"

  override fun getUserId(): String? = googleProfile?.userId

  private var credential: AuthCredential? = null

  /**
   * The provider name is recorded before clientId is checked, so getProviderName works even when
   * initialization stops early with an error.
   */
  override fun initialize(activity: Activity, authProviderConfiguration: AuthProviderConfiguration) {
    Logger.d(TAG, "initialize()")

    val activityContext = activity.applicationContext
    // Read only so it can be logged.
    val playServiceVersion = activityContext.resources.getInteger(R.integer.google_play_services_version)
    Logger.d(TAG, "Auth Google Legacy Adapter Version: ${getAdapterVersion()}")
    Logger.d(TAG, "Google Play Service Version: $playServiceVersion")

    configuredProviderName = authProviderConfiguration.providerName
    val clientId = authProviderConfiguration.clientId
    if (clientId.isNullOrEmpty()) {
      gamebaseError = ParameterErrors.emptyArgumentError("clientId")
      return
    }
    Logger.i(TAG, "clientId: $clientId")

    // The same clientId serves as the server client ID for both requests. The server auth code is
    // what handleSignInAccount later turns into the credential.
    val googleSignInOptionsBuilder = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestIdToken(clientId)
        .requestServerAuthCode(clientId)

    try {
      val additionalInfo = authProviderConfiguration.additionalInfo
      if (additionalInfo != null && additionalInfo.containsKey("scope")) {
        // This cast is unchecked. A non-list value throws here and a non-string element throws
        // inside the loop. The catch below swallows both, and any scopes already added stay on the
        // builder.
        val scopes = additionalInfo["scope"] as List<String>?
        val scopeInfoBuilder = StringBuilder("Google Sign-in Scopes(from Gamebase Console) :")

        if (scopes != null) {
          for (scopeName in scopes) {
            val scope = Scope(scopeName)
            scopeInfoBuilder.append(" ")
            scopeInfoBuilder.append(scopeName)
            googleSignInOptionsBuilder.requestScopes(scope)
          }
        }
        Logger.v(TAG, scopeInfoBuilder.toString())
      }
    } catch (e: Exception) {
      // Malformed scope settings are ignored.
    }

    val googleSignInOptions = googleSignInOptionsBuilder.build()
    signInClient = GoogleSignIn.getClient(activityContext, googleSignInOptions)
    signInOptions = googleSignInOptions
  }

  private var callback: AuthProvider.LoginCallback? = null
  private var currentActivity: Activity? = null
  /**
   * Stores the callback and activity for the later asynchronous steps, then rebinds the client to
   * this activity before the silent attempt. The configuration argument is not read.
   */
  override fun authenticate(activity: Activity, authProviderConfiguration: AuthProviderConfiguration, callback: AuthProvider.LoginCallback?) {
    Logger.d(TAG, "login()")
    currentActivity = activity
    this.callback = callback
    signInClient = GoogleSignIn.getClient(activity, signInOptions)
    signInSilently()
  }

  private fun signInSilently() {
    Logger.d(TAG, "signIn()")
    // Both an ApiException and a null account fall through to the interactive sign-in screen.
    signInClient.silentSignIn().addOnCompleteListener { task ->
      try {
        Logger.d(TAG, "silentSignIn success")
        val signInAccount = task.getResult(ApiException::class.java)
        if (signInAccount == null) {
          loginWithView()
        } else {
          handleSignInAccount(signInAccount)
        }
      } catch (e: ApiException) {
        Logger.v(TAG, "silentSignIn not worked :" + CommonStatusCodes.getStatusCodeString(e.statusCode) + " Try authorize with view.")
        loginWithView()
      }
    }
  }

  private fun loginWithView() {
    Logger.d(TAG, "try loginWithView")
    // The result returns through onActivityResult, matched on RC_SIGN_IN. If currentActivity is
    // null, nothing starts and the callback stays pending.
    currentActivity?.startActivityForResult(signInClient.signInIntent, RC_SIGN_IN)
  }

  private fun handleSignInAccount(signInAccount: GoogleSignInAccount) {
    logAccount(signInAccount)

    val serverAuthCode = signInAccount.serverAuthCode
    // Without a server auth code no credential can be built. The attempt therefore ends with
    // AUTH_UNKNOWN_ERROR and the callback is cleared.
    if (serverAuthCode == null) {
      val message = "Google serverAuthCode is null. Set GoogleSignInOptions.Builder.requestServerAuthCode()"
      Logger.w(TAG, message)
      callback?.let {
        val exception = GamebaseError.newErrorWithAppendMessage(
            DOMAIN,
            GamebaseError.AUTH_UNKNOWN_ERROR,
            message
        )
        it.onError(exception)
      }
      clearCallback()
      return
    }

    // The credential carries only the authorization code under the configured provider name.
    val authCredential = AuthCredential.Builder(getProviderName()).setAuthorizationCode(serverAuthCode).build()
    this.credential = authCredential

    val googleProfile = GoogleAuthProfile().apply {
      displayName = signInAccount.displayName
      givenName = signInAccount.givenName
      familyName = signInAccount.familyName
      setUserId(signInAccount.id)
      val photoUrl = signInAccount.photoUrl
      if (photoUrl != null) {
        this.photoUrl = photoUrl.toString()
      }
    }
    this.googleProfile = googleProfile

    // Profile and credential stay stored until clearCredentials runs in logout or unlink.
    callback?.onSuccess(authCredential, googleProfile)
    clearCallback()
  }

  private fun handleSignInException(e: ApiException) {
    val statusCode = e.statusCode
    val statusMessage = GoogleSignInStatusCodes.getStatusCodeString(statusCode)
    Logger.v(TAG, "resultStatusCode: $statusCode")
    Logger.v(TAG, "resultStatusMessage: $statusMessage")

    // A user cancel maps to onCancel with no error. Every other status goes to onError through
    // createSignInError.
    if (statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
      callback?.onCancel(null)
      clearCallback()
      return
    }

    callback?.onError(createSignInError(e))
    clearCallback()
    showPlayServiceErrorDialog(statusCode)
  }

  private fun createSignInError(e: ApiException): GamebaseException {
    val statusCode = e.statusCode
    val statusMessage = GoogleSignInStatusCodes.getStatusCodeString(statusCode)
    // The cause keeps the raw Google status code under GoogleSignInResult's class name. The outer
    // error uses code 3009 with the status text appended.
    val cause = GamebaseException(
        GoogleSignInResult::class.java.canonicalName,
        statusCode,
        e
    )
    return GamebaseError.newErrorWithAppendMessage(
        DOMAIN,
        3009,
        statusMessage,
        cause
    )
  }

  private fun showPlayServiceErrorDialog(errorCode: Int) {
    val activity = currentActivity ?: return
    // getErrorDialog can return null for codes it cannot resolve, hence the safe call.
    val dialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, errorCode, DIALOG_REQUEST_CODE)
    dialog?.show()
  }

  private fun logAccount(signInAccount: GoogleSignInAccount) {
    Logger.v(TAG, "personName: " + signInAccount.displayName)
    Logger.v(TAG, "personGivenName: " + signInAccount.givenName)
    Logger.v(TAG, "personFamilyName: " + signInAccount.familyName)
    Logger.v(TAG, "personEmail: " + signInAccount.email)
    Logger.v(TAG, "personId: " + signInAccount.id)
    Logger.v(TAG, "personPhoto: " + signInAccount.photoUrl)
  }

  /**
   * Clearing the callback ends the pending login, so onActivityResult ignores any later result.
   */
  private fun clearCallback() {
    callback = null
    currentActivity = null
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    Logger.d(TAG, "onActivityResult($requestCode, $resultCode, ${data?.toString() ?: "null"})")
    // Ignores results that arrive after the attempt already finished, or when authenticate was
    // never called.
    if (callback == null) {
      Logger.v(TAG, "login callback is null. do not proceed further sign-in process.")
      return
    }
    // Results for any other request code are ignored.
    if (requestCode == RC_SIGN_IN) {
      val task = GoogleSignIn.getSignedInAccountFromIntent(data)
      Logger.d(TAG, "handleSignInResult: " + task.isSuccessful)
      try {
        val account = task.getResult(ApiException::class.java)
        handleSignInAccount(account)
      } catch (e: ApiException) {
        Logger.w(TAG, "signInResult failed.")
        handleSignInException(e)
      }
    }
  }

  private fun isPlayServiceAvailable(context: Context): Boolean {
    val status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
    return status == ConnectionResult.SUCCESS
  }

  private fun createPlayServiceUnavailableError(): GamebaseException {
    return GamebaseError.newErrorWithAppendMessage(
        DOMAIN,
        10,
        "Google Play Service is not available. User can update or repair google play service."
    )
  }

  /**
   * With no activity, sign-out starts without a Play services check and success is reported at
   * once, before the task completes.
   */
  override fun logout(activity: Activity?, logoutCallback: AuthProvider.LogoutCallback?) {
    Logger.d(TAG, "logout()")
    if (activity == null) {
      signInClient.signOut().addOnCompleteListener { task -> taskResultLogger(task) }
      clearCredentials()
      logoutCallback?.onSuccess()
      return
    }

    // Even when no sign-out request can be made, the locally stored credential and profile are
    // still dropped.
    if (!isPlayServiceAvailable(activity)) {
      logoutCallback?.onError(createPlayServiceUnavailableError())
      clearCredentials()
      return
    }

    // The callback outcome comes later from the task's listeners. Local credentials are cleared
    // right away, without waiting for them.
    val task = signInClient.signOut()
    task.attachCallbacks(logoutCallback?.toLogoutCallback())
        .addOnCompleteListener { completedTask -> taskResultLogger(completedTask) }

    clearCredentials()
  }

  override fun unlink(activity: Activity, unlinkCallback: AuthProvider.UnlinkCallback?) {
    Logger.d(TAG, "withdraw()")
    if (!isPlayServiceAvailable(activity)) {
      unlinkCallback?.onError(createPlayServiceUnavailableError())
      clearCredentials()
      return
    }

    // revokeAccess disconnects the account from the app rather than only signing out. Its outcome
    // reaches unlinkCallback along the same listener path as logout.
    val task = signInClient.revokeAccess()
    task.attachCallbacks(unlinkCallback?.toWithdrawCallback())
        .addOnCompleteListener { completedTask -> taskResultLogger(completedTask) }

    clearCredentials()
  }

  private fun clearCredentials() {
    credential = null
    googleProfile = null
  }

  private fun notifySuccess(callback: AuthCallback?, authResult: Any?) {
    callback?.onSuccess()
  }

  private fun notifyCanceled(callback: AuthCallback?) {
    callback?.onCancel()
  }

  private fun notifyFailure(callback: AuthCallback?, e: Exception) {
    callback?.onError(GamebaseError.newError(DOMAIN, 3009, e))
  }

  /**
   * Registers three separate listeners and returns the same task, so the caller can chain a
   * completion logger. A null callback turns all three into no-ops.
   */
  private fun <T> Task<T>.attachCallbacks(callback: AuthCallback?): Task<T> {
    addOnSuccessListener { result -> notifySuccess(callback, result) }
    addOnCanceledListener { notifyCanceled(callback) }
    addOnFailureListener { e -> notifyFailure(callback, e) }
    return this
  }

  private fun AuthProvider.LogoutCallback.toLogoutCallback(): AuthCallback {
    return LogoutCallbackAdapter(this)
  }

  /**
   * The shared AuthCallback shape is mapped back to LogoutCallback.
   */
  private class LogoutCallbackAdapter(private val logoutCallback: AuthProvider.LogoutCallback) : AuthCallback {
    override fun onSuccess() {
      logoutCallback.onSuccess()
    }

    override fun onCancel() {
      logoutCallback.onCancel()
    }

    override fun onError(error: GamebaseException?) {
      logoutCallback.onError(error)
    }
  }

  private fun AuthProvider.UnlinkCallback.toWithdrawCallback(): AuthCallback {
    return WithdrawCallbackAdapter(this)
  }

  /**
   * The same mapping as LogoutCallbackAdapter, applied to unlink results.
   */
  private class WithdrawCallbackAdapter(private val unlinkCallback: AuthProvider.UnlinkCallback) : AuthCallback {
    override fun onSuccess() {
      unlinkCallback.onSuccess()
    }

    override fun onCancel() {
      unlinkCallback.onCancel()
    }

    override fun onError(error: GamebaseException?) {
      unlinkCallback.onError(error)
    }
  }

  /**
   * Logs only the task's final state after each sign-out and revoke.
   */
  private val taskResultLogger: (Task<*>) -> Unit = {
    Logger.d(TAG, "task result(" + it.describe() + ")")
  }

  private fun <T> Task<T>.describe(): String {
    // isSuccessful is checked first. A task that is neither successful nor canceled is reported as
    // failed.
    return when {
      isSuccessful -> "Success"
      isCanceled -> "Cancel"
      else -> "Failed"
    }
  }

  /**
   * One shape that lets attachCallbacks serve both the logout and the unlink callbacks.
   */
  private interface AuthCallback {
    fun onSuccess()
    fun onCancel()
    fun onError(error: GamebaseException?)
  }

  companion object {
    private const val TAG = "AuthGoogleLegacy"
    private const val DOMAIN = "com.pridalio.android.gamebase.auth.google.AuthGoogleLegacy"
    /**
     * onActivityResult matches this code to pick out the sign-in activity's result.
     */
    private const val RC_SIGN_IN = 1000
    /**
     * Request code passed to the Play services error dialog.
     */
    private const val DIALOG_REQUEST_CODE = 1001
  }
}
