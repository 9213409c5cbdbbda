package app.auth

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.pridalio.android.gamebase.`Q0$d`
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
     * Starts as the credential-manager implementation and is replaced by AuthGoogleLegacy in c()
     * only when the Play services APK version is below 230815045.
     */
    private var delegate: AuthProvider = AuthGoogleCredentialManager()

    /**
     * Until c() runs this stays 0, which equals ConnectionResult.SUCCESS, so f() goes straight to
     * the delegate.
     */
    private var playServicesStatus = 0

    private val dialogRequestCode = 1

    override fun c(activity: Activity, configuration: `Q0$d`) {
        // Remember whether Google Play services is available; if it is not,
        // an error dialog is shown when logging in.
        val context: Context = activity.applicationContext
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        // Read once per c(); f() checks this stored value rather than asking Play services again.
        playServicesStatus = googleApiAvailability.isGooglePlayServicesAvailable(context)

        // Log Play Services version
        val version = googleApiAvailability.getApkVersion(context)
        Logger.d("AuthGoogle", "Current Google Play Service Apk Version: $version")

        // Older Play Services versions fall back to AuthGoogleLegacy
        if (version < 230815045) {
            Logger.d("AuthGoogle", "Current Google Play Service Apk Version($version) is less than 230815045. Use legacy Sign in with Google.")
            // The delegate must be chosen before delegate.c() below, so the instance that gets set
            // up is the one that serves every later call.
            delegate = AuthGoogleLegacy()
        }

        delegate.c(activity, configuration)
    }

    override fun f(activity: Activity, configuration: `Q0$d`, callback: AuthProvider.a_2?) {
        if (playServicesStatus != ConnectionResult.SUCCESS) {
            // If no error dialog is returned for this status, nothing is shown and the callback is
            // not called.
            GoogleApiAvailability.getInstance().getErrorDialog(activity, playServicesStatus, dialogRequestCode)?.run {
                // When the dialog is dismissed, the error is delivered to the callback.
                setOnDismissListener { dialog: DialogInterface? ->
                    callback?.c(GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.auth.google.AuthGoogle", 3009,
                        GoogleApiAvailability.getInstance().getErrorString(playServicesStatus))
                    )
                }
                show()
            }
            // Login never reaches the delegate while Play services is unavailable; error 3009 is
            // sent only when the dialog is dismissed.
            return
        }
        delegate.f(activity, configuration, callback)
    }

    /**
     * All remaining members forward to the delegate that was chosen in c().
     */
    override fun d(activity: Activity?, callback: AuthProvider.b_2?) = delegate.d(activity, callback)

    override fun c(): AuthProviderProfile? = delegate.c()

    override fun getUserId(): String? = delegate.getUserId()

    override fun e(): String = delegate.e()

    override fun getAdapterVersion(): String = delegate.getAdapterVersion()

    override fun b(): GamebaseException? = delegate.b()

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) = delegate.onActivityResult(requestCode, resultCode, intent)

    override fun d(): Boolean = delegate.d()

    override fun e(activity: Activity, callback: AuthProvider.c_2?) = delegate.e(activity, callback)

    override fun a(): String? = delegate.a()
}
