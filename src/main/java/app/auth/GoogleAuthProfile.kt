package app.auth

import com.pridalio.android.gamebase.base.auth.AuthProviderProfile

/**
 * The Class for Google specific profile data.
 */
class GoogleAuthProfile : AuthProviderProfile() {

    /**
     * The getters cast with "as String?", so reading a key that is absent or null returns null.
     */
    var displayName: String?
        get() = get("display_name") as String?
        set(displayName) {
            put("display_name", displayName)
        }

    var familyName: String?
        get() = get("family_name") as String?
        set(familyName) {
            put("family_name", familyName)
        }

    var givenName: String?
        get() = get("given_name") as String?
        set(givenName) {
            put("given_name", givenName)
        }

    var photoUrl: String?
        get() = get("photo_url") as String?
        set(photoUrl) {
            put("photo_url", photoUrl)
        }

    /**
     * This throws if "id" was never set.
     */
    override fun getUserId(): String = get("id") as String

    fun setUserId(id: String?) {
        put("id", id)
    }
}
