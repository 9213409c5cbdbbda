package session

import com.pridalio.android.gamebase.AuthLastLoggedInInfo
import com.pridalio.android.gamebase.auth.data.AuthToken
import tokenmanager.GBTokenManagerFactory

/**
 * How GamebaseAuth keeps its session: the stored token, the last logged-in provider and user.
 * initialize loads what was stored before; getLastLoggedInInfo waits (up to timeoutSec seconds)
 * until that load has finished.
 */
interface AuthStrategy : GBTokenManagerFactory {
    fun initialize(configuration: Map<String, Any?>?, callback: (AuthLastLoggedInInfo?) -> Unit)

    suspend fun getLastLoggedInInfo(timeoutSec: Int): Result<AuthLastLoggedInInfo>

    fun saveToken(authToken: AuthToken)

    fun clearAuthToken()

    fun storeLastLoggedInProvider(providerName: String?)

    fun setLastLoggedInProvider(providerName: String?)

    fun setLastLoggedInUserId(userId: String?)
}
