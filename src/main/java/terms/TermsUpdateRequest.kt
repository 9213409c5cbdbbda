/*
 * Builds the updateTerms request under "tos", using the current access token. termsSeq and userId
 * go in as parameters and the caller's JSON goes in as payload.
 */
package terms

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.websocket2.ApiRequest
import org.json.JSONObject

internal class TermsUpdateRequest(
    termsSeq: Int,
    userId: String,
    payload: JSONObject
) : ApiRequest(
    API_CLASS,
    API_NAME,
    GamebaseSystemInfo.getInstance().serverApiVersion,
    GamebaseSystemInfo.getInstance().appId,
    Gamebase.getAccessToken(),
    5
) {

    init {
        addParameter("termsSeq", termsSeq)
        addParameter("userId", userId)

        // Each top-level key of the payload is copied into the request payload, separately from
        // the parameters. Nested objects or arrays are passed as the values stored under their
        // key.
        val keys: Iterator<String> = payload.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            val value = payload[key]
            addPayload(key, value)
        }
    }

    companion object {

        private const val API_CLASS: String = "tos"
        private const val API_NAME: String = "updateTerms"

    }

}
