package tokenmanager

/**
 * Hands out the token manager that keeps the Gamebase token and the last login between runs.
 */
interface GBTokenManagerFactory {
    fun getTokenManager(): GBTokenManager
}
