/*
 * Fetches text from a URL with a blocking OkHttp call and returns the response body, or null on
 * any failure.
 */
package localization.impl

import android.content.Context
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.language.LocalizedStringsLoader
import okhttp3.OkHttpClient
import okhttp3.Request

internal class NetworkStringLoader : LocalizedStringsLoader() {
    /**
     * One client per loader instance, reused by every call made through that instance.
     */
    private val client = OkHttpClient.Builder().build()

    override fun loadString(context: Context, target: String, logError: Boolean): String? {
        return try {
            // A malformed target makes url() throw IllegalArgumentException, and the catch below
            // turns that into null.
            val request = Request.Builder()
                .url(target)
                .build()

            // execute blocks the calling thread. use closes the response whether or not the body
            // is read.
            client.newCall(request).execute().use { response ->

            if (!response.isSuccessful) {
                if (logError) {
                    Logger.w("GamebaseStringLoader", "Could not load resource file via network.")
                }

                null
            } else {
                // If the body is null, null is returned without any warning.
                response.body?.string()
            }
            }

        } catch (e: Exception) {
            if (logError) {
                Logger.w("GamebaseStringLoader", "Could not load resource file via network.")
            }
            null
        }
    }

}
