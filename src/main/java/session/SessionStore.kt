package session

/**
 * The session kept for one initialized GamebaseAuth: the strategy that stores its token and last
 * login.
 */
class SessionStore(private val strategy: AuthStrategy) {
    fun getStrategy(): AuthStrategy = strategy
}
