package gamebase.auth.appleid

import android.app.Activity
import auth.MemberWebViewLoginProvider
import com.pridalio.android.gamebase.N0
import com.pridalio.android.gamebase.Q0
import com.pridalio.android.gamebase.auth.appleid.activity.AppleIdWebLoginActivity
import com.pridalio.android.gamebase.base.log.Logger

class AppleIdAuthAdapter : MemberWebViewLoginProvider() {

    override fun getAdapterVersion(): String {
        return AuthModuleVersion.VERSION
    }

    override fun getUrlParams(): Map<String, String> {
        return mapOf("socialNetworkingServiceSubCode" to "sign_in_with_apple_js")
    }

    override fun getCallbackParams(): Map<String, String> {
        return mapOf("sub_code" to "sign_in_with_apple_js")
    }

    override fun getActivityClass(): Class<*> {
        return AppleIdWebLoginActivity::class.java
    }

    public override fun login(activity: Activity, authProviderConfiguration: Q0.d) {
        super.login(activity, authProviderConfiguration)
        // Logged on every login call, even when super.login set an error.
        Logger.d("AuthAppleId", "Auth AppleId Adapter Version: ${getAdapterVersion()}")
        // An error already set by super.login is kept; only when there is none is the N0.g.c
        // result stored.
        if (error == null) {
            // The key embeds providerName, so a provider named differently reads a different
            // serviceId key.
            error = N0.g.c(authProviderConfiguration.P(), "launching.app.idP.$providerName.serviceId")
        }
    }
}
