/*
 * Decrypts password-protected, Base64-encoded strings and applies that decryption to selected
 * fields of a JSON document. decryptAes checks marker bytes, derives an AES key and IV from the
 * password and a salt stored in the input, and returns the plain text or null. Passwords come
 * either from a hex string turned into characters or from an app id with a fixed suffix appended.
 * decryptLaunchingSecureData walks each path in secureDataPaths and replaces the matched values
 * with their decrypted form.
 */
@file:JvmName("EncryptUtilKt")

package com.pridalio.android.gamebase.util

import android.util.Base64
import com.pridalio.android.gamebase.base.crypto.encodeHex
import com.pridalio.android.gamebase.base.log.Logger
import org.json.JSONObject
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

internal val defaultStabilityPasswordHex: () -> String = { "42307326243573644034" }

/**
 * Turns each pair of hex digits into one byte and builds a String from the bytes, so "4142"
 * becomes bytes 0x41 0x42 and the text "AB".
 */
internal val hexToStringFunc: (String) -> String = { hex ->
    String(hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray())
}

internal val launchingSecretKeySuffixHex: () -> String = { "2140233435" }

internal val appIdToSecretKeyFunc: (String) -> String = { appId ->
    appId + hexToStringFunc(launchingSecretKeySuffixHex())
}

/**
 * Paths are split on dots; "*" visits every key of the object reached so far, and "[]" means the
 * key before it holds an array whose elements each receive the rest of the path.
 */
private val secureDataPaths = listOf(
    "launching.tcgbClient.stability.appKey",
    "tcProduct.*.appKey",
    "launching.app.idP.*.clientSecret",
    "launching.app.idP.line.channels.[].clientSecret",
    "launching.tcgbClient.forceRemoteSettings.log.appKeyIndicator",
    "launching.tcgbClient.forceRemoteSettings.log.appKeyLog",
)

private val decryptLaunchingSecureDataFunc: (String) -> (String) -> String? =
    { appId -> LaunchingSecureDataDecryptor(appId) }

/**
 * A null target gives null; invalid JSON makes JSONObject throw, which is not caught here.
 */
internal fun decryptLaunchingSecureData(target: String?, appId: String): String? {
    return target?.updateJsonFields(
        targetList = secureDataPaths,
        funcUpdate = decryptLaunchingSecureDataFunc(appId),
    )
}

internal fun decryptWithPasswordFunc(
    input: String,
    passwordBase: String,
    passwordConvertFunc: (String) -> String,
): String? {
    return decryptAes(input, passwordConvertFunc(passwordBase))
}

internal fun String.updateJsonFields(
    targetList: List<String>,
    funcUpdate: (String) -> String?,
): String {
    return JSONObject(this).updateJsonObject(targetList, funcUpdate)
}

internal fun JSONObject.updateJsonObject(
    targetList: List<String>,
    funcUpdate: (String) -> String?,
): String {
    targetList.forEach { item -> updatePath(funcUpdate, this, item.split("."), 0) }
    return this.toString()
}

/**
 * index is the position in the split path; the last segment names the field to rewrite, and
 * earlier ones select children to descend into.
 */
private fun updatePath(function: (String) -> String?, json: JSONObject, list: List<String>, index: Int) {
    if (list.isEmpty()) return

    val key = list[index]

    if (list.size - 1 != index) {
        val nextType = if (list.size > index + 1) {
            if (list[index + 1] == "[]") JsonChildType.ARRAY else JsonChildType.OBJECT
        } else {
            JsonChildType.OBJECT
        }

        if (json.has(key)) {
            when (nextType) {
                JsonChildType.ARRAY -> {
                    val jsonArray = json.getJSONArray(key)
                    val size = jsonArray.length()
                    for (i in 0 until size) {
                        val childJsonObject = jsonArray.getJSONObject(i)
                        // Skips two segments, the array key and the "[]" marker, so
                        // "channels.[].clientSecret" continues at clientSecret inside each
                        // element.
                        updatePath(function, childJsonObject, list, index + 2)
                    }
                }
                JsonChildType.OBJECT -> {
                    try {
                        val childJsonObject = json.getJSONObject(key)
                        updatePath(function, childJsonObject, list, index + 1)
                    } catch (_: Exception) {
                        // Path not exists, do nothing
                    }
                }
            }
        }

        // For "tcProduct.*.appKey" this recurses into every child of tcProduct with appKey as the
        // next segment.
        if (key == "*") {
            val keys = json.keys()
            while (keys.hasNext()) {
                val innerObjectKey = keys.next()
                val jsonObject = json.getJSONObject(innerObjectKey)
                updatePath(function, jsonObject, list, index + 1)
            }
        }
    } else {
        if (json.has(key)) {
            try {
                val target = json.getString(key)
                // A null result from the decryptor makes org.json remove the key, so a field that
                // fails to decrypt disappears from the output.
                json.put(key, function(target))
            } catch (_: Exception) {
                // String not exists, do nothing
            }
        }
    }
}

/**
 * Decrypt data encrypted by password with Hex string.
 *
 * @param input Target data encrypted with password.
 * @param passwordHex Password as a hex string. Defaults to the built-in stability password.
 * @return Decrypted data.
 */
internal fun decryptWithHexPassword(
    input: String,
    passwordHex: String = defaultStabilityPasswordHex(),
): String? {
    return decryptWithPasswordFunc(
        input = input,
        passwordBase = passwordHex,
        passwordConvertFunc = hexToStringFunc,
    )
}

internal fun decryptAes(
    input: String,
    password: String,
): String? {
    val algorithm = "AES" + "/" + "CBC" + "/" + "PKCS7Padding"

    val decrypted = try {
        Base64.decode(input, Base64.DEFAULT)
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.w("EncryptUtil", "Failed to decode Base64 : ${e.message}")
        return null
    }

    // Layout: marker bytes at [8, 12), [12, 16) and [size - 12, size - 8),
    // cipher text in between, PBKDF2 salt in the last 8 bytes.
    val size = decrypted.size
    val check0 = decrypted.slice(8 until 12).toByteArray().encodeHex()
    val check1 = decrypted.slice(12 until 16).toByteArray().encodeHex()
    val check2 = decrypted.slice(size - 12 until size - 8).toByteArray().encodeHex()

    if (check0 != "24393921" || check1 != "6d6e5f65" || check2 != "53286b23") {
        Logger.w("EncryptUtil", "This is wrong encrypted string!")
        return null
    }

    // These eight bytes are passed as the PBKDF2 salt, not as the cipher IV, which comes from the
    // derived bytes.
    val iv = decrypted.slice(size - 8 until size).toByteArray()
    // For a 60-byte input, the markers sit at 8-11, 12-15 and 48-51, the cipher text is bytes
    // 16-47, and the salt is bytes 52-59; bytes 0-7 are not read.
    val content = decrypted.slice(16 until size - 12).toByteArray()

    val keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1And8bit")
    // 325 iterations and 384 bits give 48 derived bytes: the first 32 become the AES-256 key and
    // the last 16 the CBC IV.
    val keySpec = PBEKeySpec(password.toCharArray(), iv, 325, 384)
    val secretKey = keyFactory.generateSecret(keySpec).encoded

    val aesKey = secretKey.slice(0 until 32).toByteArray()
    val aesIv = secretKey.slice(32 until 48).toByteArray()

    val ivParameterSpec = IvParameterSpec(aesIv)
    val aesKeySpec = SecretKeySpec(aesKey, "AES")

    // Any cipher failure, such as bad padding after a wrong password, is logged and returns null.
    val decrypt = try {
        val cipher = Cipher.getInstance(algorithm)
        cipher.init(Cipher.DECRYPT_MODE, aesKeySpec, ivParameterSpec)
        cipher.doFinal(content)
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.w("EncryptUtil", "Failed to decrypt : ${e.message}")
        return null
    }

    return String(decrypt)
}

/**
 * Uses the app id with the fixed suffix as password; LaunchingSecureDataDecryptor calls this for
 * every secure JSON field.
 */
internal fun decryptWithAppId(input: String, appId: String): String? {
    return decryptWithPasswordFunc(
        input = input,
        passwordBase = appId,
        passwordConvertFunc = appIdToSecretKeyFunc,
    )
}
