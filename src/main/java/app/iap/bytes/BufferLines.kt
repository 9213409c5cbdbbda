/*
 * Adds a line-reading extension that takes the index of a '\n' and drops an optional '\r' before
 * it along with the terminator.
 */
package app.iap.bytes

import io.buffer.e_2

object BufferLines {

    val HEX_DIGITS = r3.b_2.a("0123456789abcdef")

    fun e_2.readUtf8Line(newline: Long): String {
        return when {
            // The newline > 0 guard keeps the lookbehind off index -1; e.g. newline = 5 with '\r'
            // at index 4 calls w(4), then skips 2 bytes.
            newline > 0L && k(newline - 1L) == '\r'.code.toByte() -> {
                w(newline - 1L).also {
                    // Skip the '\r\n' characters.
                    skip(2L)
                }
            }
            else -> {
                w(newline).also {
                    // Skip the '\n' character.
                    skip(1L)
                }
            }
        }
    }

}
