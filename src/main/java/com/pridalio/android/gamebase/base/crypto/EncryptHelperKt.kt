/*
 * Converts byte arrays to lowercase two-digit hex strings and parses such strings back into bytes.
 */
@file:JvmName("EncryptHelperKt")

package com.pridalio.android.gamebase.base.crypto

fun ByteArray.encodeHex() = joinToString("") {
    // Masking with 0xFF maps a byte of -1 to 255, so it encodes as ff and not as a signed value.
    val str = (it.toInt() and 0xFF).toString(16)
    str.padStart(2, '0')
}

fun String.decodeHex(): ByteArray {
    return chunked(2).map {
        it.toInt(16).toByte()
    }.toByteArray()
}
