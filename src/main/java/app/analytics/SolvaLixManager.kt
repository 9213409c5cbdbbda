package app.analytics

import com.pridalio.android.gamebase.GamebaseWebSocket

/**
 * The image-notice (SolvaLix) service of an initialized Gamebase: GamebaseCore makes one per
 * initialization on the shared gateway connection that its requests go through.
 */
class SolvaLixManager(val webSocket: GamebaseWebSocket)
