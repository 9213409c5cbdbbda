/*
 * Clamps expiresIn into the range 1 to 300. For example, 0 becomes 1, 500 becomes 300, and 60
 * stays 60.
 */
package app.auth.request

object ExpiresInUtils {
    @JvmStatic
    fun clampExpiresIn(expiresIn: Int): Int {
        return when {
            expiresIn < 1 -> 1
            expiresIn > 300 -> 300
            else -> expiresIn
        }
    }
}
