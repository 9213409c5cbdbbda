/*
 * Values are stored encrypted under hashed forms of their keys, with PreferencesUtil as the
 * backing store. put writes a value and then reads it back through get. Because of this, writes
 * and reads use the same key hashing and the same cached encryption key. get removes any entry
 * whose decrypted text contains a replacement character, which put then sees as a mismatch. The
 * key from getKeyStoreHmac is fetched once per instance and reused.
 */
package app.preferences

import android.content.Context
import com.pridalio.android.gamebase.reportErrorLog
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.preferences.decryptValue
import com.pridalio.android.gamebase.base.preferences.encryptValue
import com.pridalio.android.gamebase.base.preferences.getKeyStoreHmac
import com.pridalio.android.gamebase.base.preferences.hashKey
import com.pridalio.android.gamebase.reportErrorWithException
import app.util.maskByLength

/**
 * Preferences store that keeps string values encrypted under hashed keys.
 */
class EncryptedPreferences(
    val context: Context
) {
    
    /**
     * Null until the first call to getEncryptionKey, then holds the result of getKeyStoreHmac.
     */
    private var _encryptionKey: String? = null

    // Encryption key is derived once and cached.
    fun getEncryptionKey(context: Context): String =
        if (_encryptionKey != null) {
            // Once a key is cached, the context argument is ignored, so every later call returns
            // the key derived from the first context.
            _encryptionKey!!
        } else {
            val key = getKeyStoreHmac(context)
            _encryptionKey = key
            key
        }
    
    /**
     * Synchronized on the instance, so two puts cannot interleave their write and verify steps;
     * get, contains and remove are not synchronized.
     */
    @Suppress("LongMethod", "MemberVisibilityCanBePrivate")
    @Synchronized
    fun put(key: String, value: String) {

        // Hashes the plain key and overwrites whatever encrypted value is stored under it.
        fun encryptAndPut() {
            val hashKey = hashKey(context, key)
            PreferencesUtil.putString(hashKey, encryptValue(context, value, getEncryptionKey(context)))
        }

        // Verify the stored value by reading it back; retry once, then drop it and report.
        encryptAndPut()
        // get may itself remove the entry and return null on a broken character, and that counts
        // as a mismatch. For example, writing "abc" and reading back "abc" ends put after a single
        // write.
        val decryptedValue = get(key, null)
        if (value != decryptedValue) {
            encryptAndPut()
            val decryptedValueTryAgain = get(key, null)
            if (value != decryptedValueTryAgain) {
                // After two mismatched reads the entry is removed, so a later get(key, d) returns
                // d.
                remove(key)
                val errorMessage =
                    "encryptAndPut($key, ${value.maskByLength()}) != decrypted result : ${decryptedValue.maskByLength()} or ${decryptedValueTryAgain.maskByLength()}."
                val gamebaseException = GamebaseException(
                    "com.pridalio.android.gamebase.base.preferences.PreferenceEncryptUtilV2",
                    33,
                    errorMessage
                )
                Logger.e("PreferenceEncryptUtilV2", "Exception from encryptAndPut().")
                reportErrorWithException("PreferenceEncryptUtilV2.encryptAndPut", null, gamebaseException)
            }
        }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun contains(key: String): Boolean {
        val hashKey = hashKey(context, key)
        return PreferencesUtil.contains(hashKey)
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun get(key: String, defValue: String?): String? {
        val hashKey = hashKey(context, key)
        if (PreferencesUtil.contains(hashKey)) {
            // A stored null string falls through to defValue. A decryption that returns null makes
            // get return null, not defValue.
            PreferencesUtil
                .getString(hashKey, null)
                ?.let { encryptedValue ->
                    val decryptedValue = decryptValue(context, encryptedValue, getEncryptionKey(context)) ?: return null
                    // Values that decrypt to replacement characters are treated as corrupted.
                    for (brokenCharacter in listOf("\uFFFD", "\uFFFD")) {
                        if (decryptedValue.contains(brokenCharacter)) {
                            // remove takes the plain key and hashes it again, so it deletes the
                            // same entry just read.
                            remove(key)
                            val errorMessage = "getAndDecrypt($key) has broken character : ${decryptedValue.maskByLength()}"
                            Logger.e("PreferenceEncryptUtilV2", errorMessage)
                            reportErrorLog(errorMessage)
                            return defValue
                        }
                    }
                    return decryptedValue
                }
        }
        // Also reached when the hashed key is absent.
        return defValue
    }

    fun remove(key: String) {
        // Removing a key that is absent only calls PreferencesUtil.remove with its hash.
        val hashKey = hashKey(context, key)
        PreferencesUtil.remove(hashKey)
    }

}
