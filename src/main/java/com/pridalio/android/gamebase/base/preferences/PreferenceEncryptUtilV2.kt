/*
 * Encrypts and decrypts preference values with AES-CBC, using a key and IV derived from a password
 * by PBKDF2, and hashes preference keys. encryptValue puts the per-app prefix from getKeyPrefix in
 * front of the value before runAESEncryption. decryptValue reverses this and accepts the plaintext
 * only if it still begins with the same prefix, so that prefix must come out identical at both
 * ends. Encrypted output is Base64 of random front bytes, a fixed marker, ciphertext, salt and
 * random back bytes. getKeyStoreHmac turns the prefix into a string with a keystore HMAC key, and
 * falls back to a PBKDF2 hash if the keystore fails.
 */
package com.pridalio.android.gamebase.base.preferences

import android.content.Context
import android.content.pm.PackageManager
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.crypto.decodeHex
import com.pridalio.android.gamebase.base.crypto.encodeHex
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.reportErrorWithException
import com.pridalio.android.gamebase.resource.getAppIdentifier
import com.pridalio.android.gamebase.resource.runIfNotTestPackage
import app.util.getPackageInfoCompat
import app.util.maskByLength
import java.nio.charset.Charset
import java.security.KeyStore
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.Mac
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

private const val TAG = "PreferenceEncryptUtilV2"
private const val DOMAIN = "com.pridalio.android.gamebase.base.preferences.PreferenceEncryptUtilV2"
private const val ITERATIONS = 125
/**
 * Key bits plus IV bits request 384 bits from PBKDF2. runAESEncryption splits them: bytes 0–31
 * form the AES key and bytes 32–47 the IV.
 */
private const val ALGORITHM_BIT_KEY_SIZE = 256
private const val ALGORITHM_BIT_IV_SIZE = 128
private const val ALGORITHM_AES = "AES"

private val utf8Charset = Charset.forName("UTF-8")

/**
 * Executes aes encryption
 */
@Throws
internal fun runAESEncryption(mode: Int, target: String, password: String?): String? {
    // A null or empty password returns null in either mode without reading the input.
    if (password.isNullOrEmpty()) {
        return null
    }
    try {
        lateinit var byteArrayTarget: ByteArray
        lateinit var dummyFront: ByteArray
        lateinit var dummyBack: ByteArray
        lateinit var salt: ByteArray
        when (mode) {
            // A fresh 8-byte salt per call makes the same plaintext and password give a different
            // key, IV and ciphertext each time. The two 8-byte random blocks carry no data and are
            // dropped by position on decryption.
            Cipher.ENCRYPT_MODE -> {
                dummyFront = ByteArray(8)
                dummyBack = ByteArray(8)
                SecureRandom().let {
                    salt = ByteArray(8)
                    it.nextBytes(dummyFront)
                    it.nextBytes(dummyBack)
                    it.nextBytes(salt)
                }
                byteArrayTarget = target.toByteArray(utf8Charset)
            }

            Cipher.DECRYPT_MODE -> {
                // Layout: dummyFront(8) + magic code(4) + cipher text + salt(8) + dummyBack(8)
                val bytes = Base64.decode(target, Base64.NO_PADDING or Base64.NO_WRAP)
                // Input shorter than 28 decoded bytes makes copyOfRange throw, and bad Base64
                // throws in decode. The outer catch reports either case and returns null.
                val bytesSize = bytes.size
                val magicCode = bytes.copyOfRange(8, 12).encodeHex()
                // Example: a 60-byte payload gives ciphertext bytes 12 to 43 (32 bytes, two AES
                // blocks) and salt bytes 44 to 51.
                byteArrayTarget = bytes.copyOfRange(12, bytesSize - 16)
                salt = bytes.copyOfRange(bytesSize - 16, bytesSize - 8)
                // On a marker mismatch the error is reported and null is returned before any key
                // derivation.
                if (MAGIC_CODE != magicCode) {
                    val errorMessage = "Exception from 'runAESEncryption' : Wrong Magic Code1 : $magicCode"
                    val exc = GamebaseException(DOMAIN, 33, errorMessage)
                    Logger.e(TAG, "Encrypted string is corrupted!!")
                    reportErrorWithException("PreferenceEncryptUtilV2.runAESEncryption(Cipher.DECRYPT_MODE)", null, exc)
                    return null
                }
            }

            else -> {
                // Do Nothing
            }
        }

        // On decryption the salt read from the payload rebuilds the same key and IV that
        // encryption derived, so the IV never has to be stored.
        SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").let {
            (it.generateSecret(
                PBEKeySpec(
                    password.toCharArray(),
                    salt,
                    ITERATIONS,
                    ALGORITHM_BIT_KEY_SIZE + ALGORITHM_BIT_IV_SIZE
                )
            ).encoded).run {
                val aesKey = copyOfRange(0, ALGORITHM_BIT_KEY_SIZE shr 3)
                val aesIv = copyOfRange(ALGORITHM_BIT_KEY_SIZE shr 3, (ALGORITHM_BIT_KEY_SIZE + ALGORITHM_BIT_IV_SIZE) shr 3)
                Cipher.getInstance("$ALGORITHM_AES/CBC/PKCS7Padding").run {
                    val secretKeySpec = SecretKeySpec(aesKey, "AES")
                    val ivParameterSpec = IvParameterSpec(aesIv)
                    when (mode) {
                        Cipher.ENCRYPT_MODE -> {
                            // The cipher object is local, yet init and doFinal still run under the
                            // file-wide lock, serialized across all callers.
                            synchronized(lock) {
                                init(mode, secretKeySpec, ivParameterSpec)
                                // The ciphertext is the value of the run blocks and flows into the
                                // trailing let that builds the output.
                                doFinal(byteArrayTarget)
                            }
                        }

                        Cipher.DECRYPT_MODE -> {
                            val decryptedBytes: ByteArray
                            synchronized(lock) {
                                init(mode, secretKeySpec, ivParameterSpec)
                                decryptedBytes = doFinal(byteArrayTarget)
                            }
                            try {
                                // Strict decoding rejects bytes that are not valid UTF-8; they are
                                // reported and give null instead of garbled text.
                                return decryptedBytes.decodeToString(throwOnInvalidSequence = true)
                            } catch (e: Exception) {
                                val errorMessage = "runAESEncryption(Cipher.DECRYPT_MODE, ${target.maskByLength()}) has wrong character."
                                val exc = GamebaseException(DOMAIN, 33, errorMessage, e)
                                Logger.e(TAG, "Exception from decrypt by wrong character.")
                                reportErrorWithException("PreferenceEncryptUtilV2.runAESEncryption(Cipher.DECRYPT_MODE)", null, exc)
                                return null
                            }
                        }

                        else -> {
                            return null
                        }
                    }
                }
            }
        }.let {
            (dummyFront + MAGIC_CODE.decodeHex() + it + salt + dummyBack).let { bytes ->
                return String(Base64.encode(bytes, Base64.NO_PADDING or Base64.NO_WRAP), utf8Charset)
            }
        }
    } catch (e: Exception) {
        // Any exception lands here, such as a bad padding check after decrypting with the wrong
        // password; it is reported and the caller gets null.
        val errorMessage = "Exception from encryption. mode : $mode"
        val exc = GamebaseException(DOMAIN, 33, errorMessage, e)
        Logger.e(TAG, errorMessage)
        reportErrorWithException("PreferenceEncryptUtilV2.runAESEncryption($mode)", null, exc)
        return null
    }
}

/**
 * The result is deterministic for the same key and install: a 16-byte PBKDF2 output, Base64
 * without padding, is 22 characters.
 */
internal fun hashKey(context: Context, key: String): String {
    return pbkdf2Hash(key, getKeyPrefix(context))
}

/**
 * The trimmed value serves as its own salt with 100 iterations, so the result depends only on the
 * input string.
 */
private fun fallbackHash(value: String): String {
    return pbkdf2Hash(value, value.trim(), 100)
}

/**
 * Kotlin's toByteArray encodes the salt as UTF-8, and the 128-bit output is Base64-encoded without
 * padding or line breaks.
 */
internal fun pbkdf2Hash(target: String, salt: String, iterations: Int = 25): String {
    (SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(
        PBEKeySpec(
            target.toCharArray(),
            salt.toByteArray(),
            iterations,
            128
        )
    ).encoded).let {
        return String(Base64.encode(it, Base64.NO_PADDING or Base64.NO_WRAP), utf8Charset)
    }
}

internal fun getKeyStoreHmac(context: Context): String {
    val keyPrefix = getKeyPrefix(context)
    try {
        KeyStore.getInstance("AndroidKeyStore").run {
            load(null)
            // The key is generated only when the alias is missing and reused afterwards, so later
            // calls produce the same MAC for the same prefix.
            if (!containsAlias("gamebase_preference_encryption_v2_cipher_key")) {
                Logger.v(TAG, "Generate secretKey.")
                KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_HMAC_SHA256, "AndroidKeyStore").run {
                    init(
                        KeyGenParameterSpec.Builder("gamebase_preference_encryption_v2_cipher_key", KeyProperties.PURPOSE_SIGN).build()
                    )
                    generateKey()
                }
            } else {
                Logger.v(TAG, "Load secretKey.")
            }
            val key = getKey("gamebase_preference_encryption_v2_cipher_key", null) as SecretKey
            val mac = Mac.getInstance("HmacSHA256")
            mac.init(key)
            // The MAC covers the key prefix, so the result changes when the app identifier,
            // package name or first install time changes.
            val macHash = keyPrefix.toByteArray().let {
                mac.update(it)
                mac.doFinal()
            }
            return String(Base64.encode(macHash, Base64.NO_PADDING or Base64.NO_WRAP), utf8Charset)
        }
    } catch (ex: Exception) {
        Logger.w(TAG, "Generate/Load secretKey failed. Get secretKey.")
        // Any keystore failure falls back to a PBKDF2 hash of the prefix, whose value differs from
        // the HMAC path.
        return fallbackHash(keyPrefix)
    }
}

/**
 * The eight hex characters decode to the 4 bytes written after the front block and read from
 * offsets 8 to 11 on decryption.
 */
private const val MAGIC_CODE = "61244b2a"
/**
 * This is a shared monitor guarding cipher init and doFinal in runAESEncryption.
 */
private val lock = Object()

@Throws
internal fun decryptValue(context: Context, value: String, fixedKey: String?): String? {
    runAESEncryption(Cipher.DECRYPT_MODE, value, fixedKey).let {
        // The prefix is recomputed on each call. If getFirstInstallTime returned 0 at one end but
        // not the other, the check below fails and null is returned.
        val storedPreferenceKey = getKeyPrefix(context)
        if (it.isNullOrEmpty()) {
            val errorMessage = "Decrypted value is empty!"
            val exc = GamebaseException(DOMAIN, 33, errorMessage)
            Logger.e(TAG, "Encrypted string is corrupted!!")
            reportErrorWithException("PreferenceEncryptUtilV2.decryptValue", null, exc)
            return null
        } else if (!it.startsWith(storedPreferenceKey)) {
            val errorMessage = "Decrypted value does not start with prefix : ${it.maskByLength()}"
            val exc = GamebaseException(DOMAIN, 33, errorMessage)
            Logger.e(TAG, "Encrypted string is corrupted!!")
            reportErrorWithException("PreferenceEncryptUtilV2.decryptValue", null, exc)
            return null
        }
        // Example: with prefix "idpkg123" and decrypted text "idpkg123secret", this returns
        // "secret".
        return it.substring(storedPreferenceKey.length)
    }
}

internal fun getKeyPrefix(context: Context): String {
    // Example: identifier "x", package "p" and install time 1000 give "xp1000", with the Long
    // appended in decimal.
    return ((context.getAppIdentifier() ?: "tcgb") + (context.packageName ?: "gamebase") + context.getFirstInstallTime())
}

@Throws
internal fun encryptValue(context: Context, value: String, password: String): String? {
    // The prefix is prepended here so that decryptValue can check it and strip it after
    // decryption.
    return runAESEncryption(Cipher.ENCRYPT_MODE, getKeyPrefix(context) + value, password)
}

@Throws
private fun Context.getFirstInstallTime(): Long {
    try {
        return packageManager.getPackageInfoCompat(packageName, PackageManager.GET_PERMISSIONS).firstInstallTime
    } catch (ex: Exception) {
        Logger.w(TAG, "Exception from encryption")
        // The report is skipped for test packages, but 0 is still returned, so the prefix then
        // ends in 0.
        runIfNotTestPackage(this) {
            val errorMessage = "Fail from getting 'firstInstallTime'"
            val exc = GamebaseException(DOMAIN, 33, errorMessage, ex)
            reportErrorWithException("PreferenceEncryptUtilV2.getUniqueFixedString.getFirstInstallTime", null, exc)
        }
        return 0
    }
}
