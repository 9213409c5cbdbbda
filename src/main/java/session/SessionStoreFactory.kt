package session

import android.app.Activity
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.auth.strategy.TokenManagerProvider

/**
 * Builds the session store for GamebaseAuth.initialize. The session is kept in the app's
 * preferences (TokenManagerProvider); the gateway connection, API version, app ID and the test
 * flag are taken for the stores that talk to the gateway themselves, which this build does not have.
 */
object SessionStoreFactory {
    @JvmStatic
    fun create(
        activity: Activity,
        webSocket: GamebaseWebSocket,
        serverApiVersion: String,
        appId: String,
        isTestEnv: Boolean
    ): SessionStore {
        return SessionStore(TokenManagerProvider().getTokenManager())
    }
}
