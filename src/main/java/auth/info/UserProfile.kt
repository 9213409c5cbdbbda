/*
 * Fills an auth provider profile with the map JsonUtil builds from the given JSON, then reads
 * name, email and id back as strings.
 */
package auth.info

import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import org.json.JSONException
import org.json.JSONObject

class UserProfile @Throws(JSONException::class) constructor(jsonObject: JSONObject) : AuthProviderProfile() {
    init {
        putAll(JsonUtil.toMap(jsonObject))
    }

    /**
     * The cast throws if the stored value is null or not a String.
     */
    fun getName(): String {
        return get("name") as String
    }

    fun getEmail(): String {
        return get("email") as String
    }

    override fun getUserId(): String {
        return get("id") as String
    }
}
