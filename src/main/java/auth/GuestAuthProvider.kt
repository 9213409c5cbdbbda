package auth

import android.app.Activity
import android.content.Intent
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.N0
import com.pridalio.android.gamebase.Q0
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile

class GuestAuthProvider : AuthProvider {
    private var accessToken: String? = null
    private var profile: GuestAuthProfile? = null
    private var authResult: Q0.f? = null

    /**
     * Guest setup has no validation, so no error is ever reported.
     */
    override fun b(): GamebaseException? {
        return null
    }

    override fun getAdapterVersion(): String {
        return Gamebase.getSDKVersion()
    }

    override fun c(
        activity: Activity,
        authProviderConfiguration: Q0.d
    ) {
        // The configured guest token is also used as the profile's user id.
        this.accessToken = authProviderConfiguration.D()
        this.profile = GuestAuthProfile(accessToken)

        N0.h.k(accessToken, "mGuestIdPAccessToken")
    }

    override fun f(
        activity: Activity,
        authProviderConfiguration: Q0.d,
        callback: AuthProvider.a_2?
    ) {
        // No network work: reuses the token captured in c(), which is null if c() never ran.
        authResult = Q0.f("guest", accessToken, null)
        // Cannot fail: authResult was assigned on the line above.
        callback?.a(authResult!!, null)
    }

    override fun d(
        activity: Activity?,
        callback: AuthProvider.b_2?
    ) {
        // Logout and withdraw drop only the result; token and profile are kept for the next login.
        this.authResult = null
        callback?.a()
    }

    override fun e(
        activity: Activity,
        callback: AuthProvider.c_2?
    ) {
        this.authResult = null
        callback?.a()
    }

    override fun d(): Boolean {
        return true
    }

    override fun e(): String {
        return "guest"
    }

    override fun a(): String? {
        return null
    }

    override fun getUserId(): String? {
        return profile?.getUserId()
    }

    override fun c(): AuthProviderProfile? {
        return profile
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        return
    }
}
