/*
 * Loads a raw Android resource by name and returns its text decoded as UTF-8, or returns null and
 * may log a warning on failure.
 */
package localization.impl

import android.annotation.SuppressLint
import android.content.Context
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.language.LocalizedStringsLoader
import java.io.BufferedReader
import java.io.InputStreamReader

internal class FileStringLoader : LocalizedStringsLoader() {
    /**
     * The lint check being silenced here concerns the name-based getIdentifier lookup below.
     */
    @SuppressLint("DiscouragedApi")
    override fun loadString(context: Context, target: String, logError: Boolean): String? {

        // Raw resources are looked up by name without the file extension
        val resourceName = if (target.indexOf(".") >= 0) {
            // Cuts the name at the first dot, so "strings.v2.json" becomes "strings". A target
            // that starts with a dot becomes an empty name.
            target.substring(0, target.indexOf("."))
        } else {
            target
        }

        return try {

            val resources = context.resources
            // getIdentifier returns 0 when no raw resource has this name. openRawResource then
            // throws, and the catch turns that into null.
            val id = resources.getIdentifier(resourceName, "raw", context.packageName)

            val inputStream = resources.openRawResource(id)
            val inputStreamReader = InputStreamReader(inputStream, StringCharsets.utf8Charset)

            val content = BufferedReader(inputStreamReader).readText()

            inputStream.close()

            content
        } catch (e: Exception) {
            // The warning is logged only when logError is true. The null result is the same either
            // way.
            if (logError) {
                Logger.w(
                    "GamebaseStringLoader",
                    "Could not load resource file. This file does not exist or has invalid format."
                )
            }
            null
        }

    }

    companion object
}
