package tokenmanager

import com.pridalio.android.gamebase.AuthLastLoggedInInfo
import com.pridalio.android.gamebase.auth.data.AuthGamebaseToken
import com.pridalio.android.gamebase.auth.data.AuthToken
import session.AuthStrategy

/**
 * Stores the Gamebase token, the last logged-in provider, third IdP code and user ID. A token
 * manager is its own strategy: the strategy calls map onto the storing calls below.
 */
interface GBTokenManager : AuthStrategy {
    fun isInProgress(): Boolean

    fun getLastLoggedInInfo(): AuthLastLoggedInInfo

    suspend fun waitAndGetLastLoggedInInfo(timeoutSec: Int): Result<AuthLastLoggedInInfo>

    fun requestLastLoggedInInfo(configuration: Map<String, Any?>?, callback: (AuthLastLoggedInInfo?) -> Unit)

    fun saveLastLoggedInThirdIdPCode(thirdIdPCode: String)

    fun deleteLastLoggedInThirdIdPCode()

    fun saveGamebaseToken(authToken: AuthToken)

    fun saveGamebaseToken(gamebaseToken: AuthGamebaseToken)

    fun getGamebaseToken(): AuthGamebaseToken

    fun removeGamebaseToken(providerName: String?)

    fun getLastLoggedInProvider(): String?

    /**
     * The key (provider name) under which the last login was stored.
     */
    fun getStoredLoginKey(): String?

    override fun getTokenManager(): GBTokenManager = this

    override fun initialize(configuration: Map<String, Any?>?, callback: (AuthLastLoggedInInfo?) -> Unit) =
        requestLastLoggedInInfo(configuration, callback)

    override suspend fun getLastLoggedInInfo(timeoutSec: Int): Result<AuthLastLoggedInInfo> =
        waitAndGetLastLoggedInInfo(timeoutSec)

    override fun saveToken(authToken: AuthToken) = saveGamebaseToken(authToken)

    override fun clearAuthToken() = removeGamebaseToken(null)

    override fun storeLastLoggedInProvider(providerName: String?) = setLastLoggedInProvider(providerName)
}
