/*
 * Holds a shared error for a null webSocket response and a UTF-8 URL decoder that accepts null.
 */
package app.gamebase.terms

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

object UrlUtils {
    /**
     * A single exception instance is shared by all callers.
     */
    @JvmStatic
    val nullResponseError: GamebaseException =
        GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.terms.GamebaseTerms", 6999, "webSocket response is null")

    @JvmStatic
    @Throws(UnsupportedEncodingException::class)
    fun decodeUrl(encodedUrl: String?): String? {
        // Null passes straight through; otherwise 'a%20b+c' decodes to 'a b c'.
        if (encodedUrl == null) {
            return null
        }
        return URLDecoder.decode(encodedUrl, "utf-8")!!
    }
}
