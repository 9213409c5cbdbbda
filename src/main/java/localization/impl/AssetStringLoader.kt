/*
 * Reads a whole asset file as UTF-8 text and returns it, or returns null if opening or reading
 * fails.
 */
package localization.impl

import android.content.Context
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.language.LocalizedStringsLoader
import java.io.BufferedReader
import java.io.InputStreamReader

internal class AssetStringLoader : LocalizedStringsLoader() {
    override fun loadString(context: Context, target: String, logError: Boolean): String? {
        return try {

            val inputStream = context.assets.open(target)
            val inputStreamReader = InputStreamReader(inputStream, StringCharsets.utf8Charset)


            // readText reads the stream to its end, so content holds the full file.
            val content = BufferedReader(inputStreamReader).readText()

            inputStream.close()

            content
        } catch (e: Exception) {
            // Any exception, including a missing asset or a decoding failure, ends in null. The
            // warning is written only when logError is true.
            if (logError) {
                Logger.w(
                    "GamebaseStringLoader",
                    "Could not load resource file. This file does not exist or has invalid format."
                )
            }
            null
        }
    }
}
