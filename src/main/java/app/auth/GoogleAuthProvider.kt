package app.auth

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.pridalio.android.gamebase.AuthProviderConfiguration
import com.pridalio.android.gamebase.auth.google.AuthGoogleCredentialManager
import com.pridalio.android.gamebase.auth.google.AuthGoogleLegacy
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.base.log.Logger

/**
 * The Class for logging in with a Google account.
 */
class GoogleAuthProvider : AuthProvider {

    /**
     * Starts as the credential-manager implementation and is replaced by AuthGoogleLegacy in initialize()
     * only when the Play services APK version is below 230815045.
     */
    private var delegate: AuthProvider = AuthGoogleCredentialManager()

    /**
     * Until initialize() runs this stays 0, which equals ConnectionResult.SUCCESS, so authenticate() goes straight to
     * the delegate.
     */
    private var playServicesStatus = 0

    private val dialogRequestCode = 1

    override fun initialize(activity: Activity, configuration: AuthProviderConfiguration) {
        // Remember whether Google Play services is available; if it is not,
        // an error dialog is shown when logging in.
        val context: Context = activity.applicationContext
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        // Read once per initialize(); authenticate() checks this stored value rather than asking Play services again.
        playServicesStatus = googleApiAvailability.isGooglePlayServicesAvailable(context)

        // Log Play Services version
        val version = googleApiAvailability.getApkVersion(context)
        Logger.d("AuthGoogle", "Current Google Play Service Apk Version: $version")

        // Older Play Services versions fall back to AuthGoogleLegacy
        if (version < 230815045) {
            Logger.d("AuthGoogle", "Current Google Play Service Apk Version($version) is less than 230815045. Use legacy Sign in with Google.")
            // The delegate must be chosen before delegate.initialize() below, so the instance that gets set
            // up is the one that serves every later call.
            delegate = AuthGoogleLegacy()
        }

        delegate.initialize(activity, configuration)
    }

    override fun authenticate(activity: Activity, configuration: AuthProviderConfiguration, callback: AuthProvider.LoginCallback?) {
        if (playServicesStatus != ConnectionResult.SUCCESS) {
            // If no error dialog is returned for this status, nothing is shown and the callback is
            // not called.
            GoogleApiAvailability.getInstance().getErrorDialog(activity, playServicesStatus, dialogRequestCode)?.run {
                // When the dialog is dismissed, the error is delivered to the callback.
                setOnDismissListener { dialog: DialogInterface? ->
                    callback?.onError(GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.auth.google.AuthGoogle", 3009,
                        GoogleApiAvailability.getInstance().getErrorString(playServicesStatus))
                    )
                }
                show()
            }
            // Login never reaches the delegate while Play services is unavailable; error 3009 is
            // sent only when the dialog is dismissed.
            return
        }
        delegate.authenticate(activity, configuration, callback)
    }

    /**
     * All remaining members forward to the delegate that was chosen in initialize().
     */
    override fun logout(activity: Activity?, callback: AuthProvider.LogoutCallback?) = delegate.logout(activity, callback)

    override fun getProfile(): AuthProviderProfile? = delegate.getProfile()

    override fun getUserId(): String? = delegate.getUserId()

    override fun getProviderName(): String = delegate.getProviderName()

    override fun getAdapterVersion(): String = delegate.getAdapterVersion()

    override fun getError(): GamebaseException? = delegate.getError()

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) = delegate.onActivityResult(requestCode, resultCode, intent)

    override fun isLoggedIn(): Boolean = delegate.isLoggedIn()

    override fun unlink(activity: Activity, callback: AuthProvider.UnlinkCallback?) = delegate.unlink(activity, callback)

    override fun getAccessToken(): String? = delegate.getAccessToken()
}
