package gamebase.auth.appleid

import android.app.Activity
import auth.MemberWebViewLoginProvider
import com.pridalio.android.gamebase.AuthProviderConfiguration
import com.pridalio.android.gamebase.ParameterErrors
import com.pridalio.android.gamebase.auth.appleid.activity.AppleIdWebLoginActivity
import com.pridalio.android.gamebase.base.log.Logger

class AppleIdAuthAdapter : MemberWebViewLoginProvider() {

    override fun getAdapterVersion(): String {
        return AuthModuleVersion.VERSION
    }

    override val urlParams: Map<String, Any>
        get() = mapOf("socialNetworkingServiceSubCode" to "sign_in_with_apple_js")

    override fun getCallbackParams(): Map<String, String> {
        return mapOf("sub_code" to "sign_in_with_apple_js")
    }

    override fun getActivityClass(): Class<*> {
        return AppleIdWebLoginActivity::class.java
    }

    public override fun initialize(activity: Activity, authProviderConfiguration: AuthProviderConfiguration) {
        super.initialize(activity, authProviderConfiguration)
        // Logged on every login call, even when super.initialize set an error.
        Logger.d("AuthAppleId", "Auth AppleId Adapter Version: ${getAdapterVersion()}")
        // An error already set by super.initialize is kept; only when there is none is the
        // validateNotEmpty result stored.
        if (getError() == null) {
            // The key embeds providerName, so a provider named differently reads a different
            // serviceId key.
            setError(ParameterErrors.validateNotEmpty(authProviderConfiguration.serviceId, "launching.app.idP.${getProviderName()}.serviceId"))
        }
    }
}
