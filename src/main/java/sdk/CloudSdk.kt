package sdk

import app.info.BuildInfo
import h0.CynoVioInitializer

/**
 * What Gamebase hands to the underlying cloud SDK: the signed-in user and the optional policies
 * that launching enables.
 */
object CloudSdk {
    @Volatile
    private var optionalPolicies: List<String> = emptyList()

    /** The user id goes to the SDK core's settings, which announce the change to its services. */
    @JvmStatic
    fun setUserId(userId: String?) {
        CynoVioInitializer.setUserId(userId)
    }

    @JvmStatic
    fun setOptionalPolicies(policies: List<String>) {
        optionalPolicies = policies.toList()
    }

    @JvmStatic
    fun getOptionalPolicies(): List<String> = optionalPolicies

    /** The SDK modules are built at one version. */
    @JvmStatic
    fun getVersion(): String = BuildInfo.VERSION
}
