/*
 * Guest login provider that needs no user interaction. initialize() copies the guest access token
 * from the configuration and also uses it as the profile's user ID. authenticate() wraps that
 * token in a "guest" credential and reports success at once. If initialize() has not run, the
 * credential carries a null token.
 */
package auth

import android.app.Activity
import android.content.Intent
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.Preconditions
import com.pridalio.android.gamebase.AuthCredential
import com.pridalio.android.gamebase.AuthProviderConfiguration
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile

class GuestAuthProvider : AuthProvider {
    private var accessToken: String? = null
    private var profile: GuestAuthProfile? = null
    private var authResult: AuthCredential? = null

    override fun getError(): GamebaseException? {
        return null
    }

    override fun getAdapterVersion(): String {
        return Gamebase.getSDKVersion()
    }

    override fun initialize(
        activity: Activity,
        authProviderConfiguration: AuthProviderConfiguration
    ) {
        this.accessToken = authProviderConfiguration.guestAccessToken
        this.profile = GuestAuthProfile(accessToken)

        Preconditions.checkNotEmptyString(accessToken, "mGuestIdPAccessToken")
    }

    override fun authenticate(
        activity: Activity,
        authProviderConfiguration: AuthProviderConfiguration,
        callback: AuthProvider.LoginCallback?
    ) {
        // No network work: reuses the token captured in initialize(), which is null if initialize() never ran.
        authResult = AuthCredential("guest", accessToken, null)
        // The !! cannot fail because authResult was assigned on the line above.
        callback?.onSuccess(authResult!!, null)
    }

    override fun logout(
        activity: Activity?,
        callback: AuthProvider.LogoutCallback?
    ) {
        this.authResult = null
        callback?.onSuccess()
    }

    override fun unlink(
        activity: Activity,
        callback: AuthProvider.UnlinkCallback?
    ) {
        this.authResult = null
        callback?.onSuccess()
    }

    /**
     * Reports a login whatever the state, even after logout() or unlink() cleared the credential.
     */
    override fun isLoggedIn(): Boolean {
        return true
    }

    override fun getProviderName(): String {
        return "guest"
    }

    /**
     * The token is exposed only inside the credential from authenticate(), never through this
     * getter.
     */
    override fun getAccessToken(): String? {
        return null
    }

    override fun getUserId(): String? {
        // Null until initialize() has built the profile; afterwards it equals the guest access
        // token.
        return profile?.getUserId()
    }

    override fun getProfile(): AuthProviderProfile? {
        return profile
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        return
    }
}
