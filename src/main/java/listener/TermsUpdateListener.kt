package listener

import com.pridalio.android.gamebase.base.GamebaseException
import org.json.JSONObject

/**
 * Told when an agreement that was saved before login could not be sent to the server; the saved
 * agreement has been dropped by then.
 */
interface TermsUpdateListener : TermsListener {
    fun onTermsUpdateFailed(
        termsSeq: Int,
        termsVersion: String,
        updateResponse: JSONObject?,
        exception: GamebaseException?
    )
}
