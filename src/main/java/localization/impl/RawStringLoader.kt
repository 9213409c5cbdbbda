/*
 * Treats the target itself as the string content and never loads anything.
 */
package localization.impl

import android.content.Context
import com.pridalio.android.gamebase.language.LocalizedStringsLoader

internal object RawStringLoader : LocalizedStringsLoader() {
    override fun loadString(context: Context, target: String, logError: Boolean): String {
        return target
    }
}
