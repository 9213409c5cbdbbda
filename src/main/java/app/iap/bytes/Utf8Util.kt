/*
 * Validates and measures UTF-8 byte arrays and decodes hex digits. utf8Size delegates to a strict
 * decoder that walks the array one code point at a time. The decoder rejects truncated sequences,
 * bad continuation bytes, overlong forms, surrogates, values past 0x10FFFF, U+FFFD and control
 * characters other than '\n' and '\r'. It counts the UTF-16 chars the accepted code points need.
 * Hex decoding accepts both letter cases, but HEX_DIGIT_CHARS holds only lowercase digits.
 */
package app.iap.bytes

import okio.ByteString
import io.buffer.e_2

object Utf8Util {

    /**
     * maxLength counts code points, not bytes; the result is the UTF-16 char count before that
     * code point, or -1 for rejected input.
     */
    fun utf8Size(
        str: ByteArray,
        maxLength: Int,
    ): Int {
        return str.validUtf8CharCount(maxLength)
    }

    /**
     * Returns 0..15 for '0'-'9', 'a'-'f' and 'A'-'F', and throws IllegalArgumentException for any
     * other char.
     */
    fun hexDigitValue(char: Char): Int {
        return char.decodeHexDigit()
    }

    /**
     * Passes offset and byteCount unchanged to buffer.write together with the value of j().
     */
    fun ByteString.write(
        buffer: e_2,
        offset: Int,
        byteCount: Int,
    ) {
        buffer.write(
            j(),
            offset,
            byteCount,
        )
    }

    private fun Char.decodeHexDigit(): Int {
        return when (this) {
            in '0'..'9' -> this - '0'
            in 'a'..'f' -> this - 'a' + 10
            in 'A'..'F' -> this - 'A' + 10
            else -> throw IllegalArgumentException("Unexpected hex digit: $this")
        }
    }

    /**
     * Returns the number of UTF-16 chars that precede the code point at index [maxCharCount],
     * or -1 if the bytes are malformed or contain an invalid code point before it.
     */
    private fun ByteArray.validUtf8CharCount(maxCharCount: Int): Int {
        // offset walks the bytes, codePointCount counts accepted code points against the limit,
        // and charCount sums their UTF-16 lengths.
        var offset = 0
        var charCount = 0
        var codePointCount = 0
        val byteCount = size
        while (offset < byteCount) {
            // The limit is checked before each decode, so a limit of 0 returns 0 at once, and a
            // negative limit never matches, so the whole array is counted; an empty array returns
            // 0.
            if (codePointCount == maxCharCount) return charCount
            val byte0 = this[offset].toInt()
            when {
                // A non-negative signed byte is a one-byte ASCII code point; control codes other
                // than '\n' and '\r', and 0x7f, are still rejected below.
                byte0 >= 0 -> {
                    codePointCount++
                    // 0xxxxxxx
                    val codePoint = byte0.toInt()
                    // Reject invalid code points.
                    if (codePoint.isInvalidUtf8Codepoint()) {
                        return -1
                    }
                    charCount += if (codePoint < 0x10000) 1 else 2
                    offset++
                }
                // Lead bytes are classified on their sign-extended value: 110xxxxx bytes are
                // -64..-33, which shift right by 5 to -2 (e.g. 0xC3 is -61, and -61 shr 5 is -2).
                // The later branches test 1110xxxx with shr 4 and 11110xxx with shr 3 in the same
                // way. A lead byte too close to the end returns -1 before any continuation byte is
                // read.
                byte0 shr 5 == -2 -> {
                    // 110xxxxx 10xxxxxx
                    if (byteCount <= offset + 1) return -1
                    val byte1 = this[offset + 1].toInt()
                    // Each continuation byte must match 10xxxxxx; the mask keeps only the low
                    // eight bits of the sign-extended value.
                    if (byte1 and 0xc0 != 0x80) return -1
                    // XOR with 0xf80 cancels the sign-extension ones and the marker bits of both
                    // bytes: for C3 A9, 0xFFFFF0C0 xor 0xFFFFFFA9 is 0xF69, and xor 0xF80 gives
                    // 0xE9.
                    val codePoint = byte0 shl 6 xor
                            byte1 xor
                            0xf80
                    // Values below 0x80 are overlong encodings of ASCII; e.g. C0 80 decodes to 0
                    // and is rejected.
                    if (codePoint < 0x80) return -1
                    codePointCount++
                    // Reject invalid code points.
                    if (codePoint.isInvalidUtf8Codepoint()) {
                        return -1
                    }
                    charCount += if (codePoint < 0x10000) 1 else 2
                    offset += 2
                }
                byte0 shr 4 == -2 -> {
                    // 1110xxxx 10xxxxxx 10xxxxxx
                    if (byteCount <= offset + 2) return -1
                    val byte1 = this[offset + 1].toInt()
                    if (byte1 and 0xc0 != 0x80) return -1
                    val byte2 = this[offset + 2].toInt()
                    if (byte2 and 0xc0 != 0x80) return -1
                    // As in the two-byte case, the constant cancels the sign and marker bits, so
                    // only the payload bits of the three bytes remain.
                    val codePoint = byte0 shl 12 xor
                            (byte1 shl 6) xor
                            byte2 xor
                            0xfffe1f80.toInt()
                    // Below 0x800 is overlong, and 0xD800..0xDFFF are UTF-16 surrogates, which
                    // UTF-8 must not encode.
                    if (codePoint < 0x800) return -1
                    if (codePoint in 0xd800..0xdfff) return -1
                    codePointCount++
                    // Reject invalid code points.
                    if (codePoint.isInvalidUtf8Codepoint()) {
                        return -1
                    }
                    charCount += if (codePoint < 0x10000) 1 else 2
                    offset += 3
                }
                byte0 shr 3 == -2 -> {
                    // 11110xxx 10xxxxxx 10xxxxxx 10xxxxxx
                    if (byteCount <= offset + 3) return -1
                    val byte1 = this[offset + 1].toInt()
                    if (byte1 and 0xc0 != 0x80) return -1
                    val byte2 = this[offset + 2].toInt()
                    if (byte2 and 0xc0 != 0x80) return -1
                    val byte3 = this[offset + 3].toInt()
                    if (byte3 and 0xc0 != 0x80) return -1
                    val codePoint = byte0 shl 18 xor
                            (byte1 shl 12) xor
                            (byte2 shl 6) xor
                            byte3 xor
                            0x381f80
                    // Four-byte values must lie in 0x10000..0x10FFFF; anything above that or below
                    // it (overlong) returns -1.
                    if (codePoint > 0x10ffff) return -1
                    if (codePoint in 0xd800..0xdfff) return -1
                    if (codePoint < 0x010000) return -1
                    codePointCount++
                    // Reject invalid code points.
                    if (codePoint.isInvalidUtf8Codepoint()) {
                        return -1
                    }
                    // Code points from 0x10000 up need a surrogate pair and add 2; e.g. F0 9F 98
                    // 80 decodes to 0x1F600 and adds 2 to charCount.
                    charCount += if (codePoint < 0x10000) 1 else 2
                    offset += 4
                }
                else -> {
                    // Continuation bytes in lead position and lead bytes 0xF8..0xFF end up here.
                    return -1
                }
            }
        }
        return charCount
    }

    /**
     * 0x00..0x1f is the C0 controls block, containing several invalid control codes.
     * 0x20..0x7e is the printable ASCII characters.
     * 0x7f is an invalid control character.
     * 0x80..0x9f is a second invalid C1 controls block.
     * 0xa0..0xff are printable characters in ISO-8859-1.
     */
    private fun Int.isInvalidUtf8Codepoint(): Boolean {
        // A tab, for example, is rejected here while '\n' and '\r' pass, so text holding other C0
        // controls counts as invalid.
        if (this in 0x00..0x1f && this != '\n'.code && this != '\r'.code) return true
        if (this in 0x7f..0x9f) return true
        // U+FFFD is rejected too, so input that already holds a replacement character fails
        // validation.
        if (this == 0xfffd) return true
        return false
    }

    /**
     * Index equals digit value, so HEX_DIGIT_CHARS[10] is 'a'.
     */
    @JvmStatic
    val HEX_DIGIT_CHARS = charArrayOf(
        '0', '1', '2', '3', '4', '5', '6', '7',
        '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    )

}
