/*
 * Contract for loading text for a target. The result may be null.
 */
package localization.impl

import android.content.Context

internal interface StringLoader {
    fun loadString(context: Context, target: String, logError: Boolean): String?
}
