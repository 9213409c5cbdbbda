/*
 * Builds the queryTerms request under "tos", authorized with the current access token and carrying
 * country and language parameters from GamebaseSystemInfo.
 */
package terms

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.websocket2.ApiRequest

internal class TermsQueryRequest(
    userId: String?
) : ApiRequest(
    API_CLASS,
    API_NAME,
    GamebaseSystemInfo.getInstance().serverApiVersion,
    GamebaseSystemInfo.getInstance().appId,
    Gamebase.getAccessToken(),
    5
) {

    init {
        // A null userId leaves the parameter out entirely.
        if (userId != null) {
            addParameter("userId", userId)
        }
        addParameter("usimCountryCode", GamebaseSystemInfo.getInstance().countryCodeOfUSIM)
        addParameter("deviceCountryCode", GamebaseSystemInfo.getInstance().countryCodeOfDevice)
        addParameter("displayLanguage", GamebaseSystemInfo.getInstance().displayLanguageCode)
        // The !! throws if the device language code is null, so construction fails instead of
        // sending a request without it.
        addParameter("deviceLanguage", GamebaseSystemInfo.getInstance().deviceLanguageCode!!)
    }

    companion object {

        private const val API_CLASS: String = "tos"
        private const val API_NAME: String = "queryTerms"

    }

}
