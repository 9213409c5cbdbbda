/*
 * Holds a shared UTF-8 charset and a timeout constant in milliseconds.
 */
package localization.impl

import java.nio.charset.Charset

internal object StringCharsets {
    private val UTF8 = Charset.forName("UTF-8")
    const val TIMEOUT_MS: Long = 3000

    val utf8Charset: Charset
        get() = UTF8

}
