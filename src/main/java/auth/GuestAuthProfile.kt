/*
 * Profile that stores the guest user ID under the "userID" key and returns it as the user ID.
 */
package auth

import com.pridalio.android.gamebase.base.auth.AuthProviderProfile

class GuestAuthProfile(private val userId: String?) : AuthProviderProfile() {
    init {
        put("userID", userId)
    }

    override fun getUserId(): String? {
        return userId
    }
}
