/*
 * Moves a fixed set of stored preferences to a layout where each key is hashed and each value is
 * encrypted. Each group of keys runs through a pipeline of lambdas that pass along lists of
 * Triples. First the values are read through PreferencesUtil. Values from the old encrypted scheme
 * are then decrypted. Next each key is hashed and each value is encrypted, the result is written
 * under the hashed key, and the entry under the original key is removed. Any entry dropped at a
 * step never reaches the later steps, so it stays as it was under its original key.
 */
package com.pridalio.android.gamebase.base.preferences.migration

import android.content.Context
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.preferences.encryptValue
import com.pridalio.android.gamebase.base.preferences.hashKey
import app.preferences.EncryptedPreferences
import preference.PreferenceEncryptor

/**
 * String values stored as plain text, which go straight to hashing and encryption without a
 * decrypt step.
 */
private val notEncryptedStringKeys = listOf(
    "device_key",
    "guest_uuid",
    "auth_last_logged_in_provider",
    "auth_gamebase_token",
    "gamebase_sub_code",
    "authExtraParams",
)

/**
 * Long values, which are converted to their decimal text before encryption, so after migration
 * they are stored as strings.
 */
private val notEncryptedLongKeys = listOf(
    "launching_last_checked_notice_time"
)

/**
 * Values already encrypted with the AES/CBC scheme, which are decrypted with PreferenceEncryptor
 * before being encrypted again.
 */
private val encryptedStringKeys = listOf(
    "terms_sequence",
    "init_failed_maybe_terminated_service",
    "terms_version",
    "terms_update_payload",
    "auth_last_logged_in_third_idp_code",
    "init_last_user_zone_type",
    "auth_last_logged_in_user_id",
    "auth_last_logged_in_idp",
    "internal_report_configuration",
    "purchase_init_settings",
    "purchase_init_error_log",
    "gamebase.solvalix.disable.id.list",
    "gamebase.push.notification.options",
    "twitterAccessToken",
    "twitterAccessTokenSecret",
    "gamebase.auth.adapter.weibo.accesstoken",
    "gamebase.auth.adapter.weibo.refreshtoken",
    "gamebase.auth.adapter.weibo.uid",
    "gamebase.auth.adapter.weibo.v4.accesstoken",
    "gamebase.auth.adapter.weibo.v4.refreshtoken",
    "gamebase.auth.adapter.weibo.v4.uid",
)

// Each Triple holds (original key, stored key, value).
private val decryptSpecV1Function: (Context, List<Triple<String, String, String>>) -> List<Triple<String, String, String>> =
    { context, encryptedPreferencesKeyValueList ->
        val preferenceEncryptor =
            PreferenceEncryptor(
                context,
                "AES/CBC/PKCS5Padding"
            )

        encryptedPreferencesKeyValueList.flatMap { (key, _, valueString) ->
            preferenceEncryptor.decrypt(valueString)?.let { decryptedValue ->
                listOf(
                    Triple(
                        first = key,
                        second = "",
                        third = decryptedValue
                    )
                )
            } ?: emptyList()
        }
    }

// Hashes the key and encrypts the value; entries that fail either step are dropped.
private val encryptSpecV2Function: (Context, List<Triple<String, String, String>>) -> List<Triple<String, String, String>> =
    { context, encryptedPreferencesKeyValueList ->
        val encryptedPreferences = EncryptedPreferences(context)
        encryptedPreferencesKeyValueList.flatMap { (key, _, secretValue) ->
            val hashedKey = hashKey(context, key)
            val encryptedValue =
                encryptValue(context, secretValue, encryptedPreferences.getEncryptionKey(context))
            // The check `?.isEmpty() != false` is true both for null and for "", so an entry is
            // dropped when encryption fails or yields nothing, and also when the hashed key is
            // empty.
            if (hashedKey.isEmpty() || encryptedValue?.isEmpty() != false) {
                emptyList()
            } else {
                listOf(
                    Triple(
                        first = key,
                        second = hashedKey,
                        third = encryptedValue
                    )
                )
            }
        }
    }

// Long.MAX_VALUE marks a missing preference.
private val longValueFromPreferenceFunction: (List<String>) -> List<Triple<String, String, String>> =
    { keys ->
        keys.flatMap { key ->
            val longValue = PreferencesUtil.getLong(key, Long.MAX_VALUE)
            // The default acts as a sentinel, so a stored value that really equals Long.MAX_VALUE
            // is treated as missing and is not migrated.
            if (longValue != Long.MAX_VALUE) {
                listOf(Triple(key, "", longValue.toString()))
            } else {
                emptyList()
            }
        }
    }

private val stringValueFromPreferenceFunction: (List<String>) -> List<Triple<String, String, String>> =
    { keys ->
        keys.flatMap { key ->
            val stringValue = PreferencesUtil.getString(key, null)
            // Null (absent) and empty strings both yield no entry, so they are neither encrypted,
            // written nor removed.
            if (stringValue?.isNotEmpty() == true) {
                listOf(Triple(key, "", stringValue))
            } else {
                emptyList()
            }
        }
    }

// Stores each value under its new key.
private val putPreferenceFunction: (List<Triple<String, String, String>>) -> List<Triple<String, String, String>> =
    { preferenceData ->
        preferenceData.map { (key, preferenceKey, stringValue) ->
            PreferencesUtil.putString(preferenceKey, stringValue)
            // Returns each entry unchanged so the same list can be passed to the removal step.
            Triple(key, preferenceKey, stringValue)
        }
    }

// Removes the value stored under the original key.
private val removePreferenceFunction: (List<Triple<String, String, String>>) -> List<Triple<String, String, String>> =
    { preferenceData ->
        preferenceData.map { (key, preferenceKey, stringValue) ->
            PreferencesUtil.remove(key)
            // Removes by the original key, not the hashed one. For example, ("device_key", h, v)
            // deletes "device_key" while the value stays under h.
            Triple(key, preferenceKey, stringValue)
        }
    }

/**
 * Keeps only entries with a non-empty value. migrate does not call it; it is reachable only
 * through its getter.
 */
private val removeNotExistKeysFunction: (List<Triple<String, String, String>>) -> List<Triple<String, String, String>> =
    { preferenceData ->
        preferenceData.filter { (_, _, stringValue) -> stringValue.isNotEmpty() }
    }

/**
 * The new entry is written before the old one is removed, so a value is deleted only after its
 * copy is stored. Entries dropped during encryption are left under their original key.
 */
private val notEncryptedStringMigration: (Context, List<String>) -> Unit =
    { context, keys ->
        val encryptedData = encryptSpecV2Function(context, stringValueFromPreferenceFunction(keys))
        putPreferenceFunction(encryptedData)
        removePreferenceFunction(encryptedData)
    }

/**
 * The same flow as the string migration, but the values come from getLong, with Long.MAX_VALUE
 * meaning the key is absent.
 */
private val notEncryptedLongMigration: (Context, List<String>) -> Unit =
    { context, keys ->
        val encryptedData = encryptSpecV2Function(context, longValueFromPreferenceFunction(keys))
        putPreferenceFunction(encryptedData)
        removePreferenceFunction(encryptedData)
    }

/**
 * Entries whose old ciphertext fails to decrypt are dropped before re-encryption, so their
 * original stored value is kept.
 */
private val encryptedStringMigration: (Context, List<String>) -> Unit =
    { context, keys ->
        val decryptedData = decryptSpecV1Function(context, stringValueFromPreferenceFunction(keys))
        val encryptedData = encryptSpecV2Function(context, decryptedData)
        putPreferenceFunction(encryptedData)
        removePreferenceFunction(encryptedData)
    }

/**
 * Runs the three groups one after another. The key lists do not overlap, so the order does not
 * change which entries are touched.
 */
fun migrate(context: Context) {
    Logger.d("PreferencesMigration1To2", "migrate1to2")
    notEncryptedStringMigration(context, notEncryptedStringKeys)
    notEncryptedLongMigration(context, notEncryptedLongKeys)
    encryptedStringMigration(context, encryptedStringKeys)
}

/**
 * Exposes the same lambda instance that migrate uses, so callers can run single steps of the
 * pipeline on their own.
 */
fun getDecryptSpecV1Function() = decryptSpecV1Function

fun getEncryptSpecV2Function() = encryptSpecV2Function

fun getLongValueFromPreferenceFunction() = longValueFromPreferenceFunction

fun getRemoveNotExistKeysFunction() = removeNotExistKeysFunction

fun getStringValueFromPreferenceFunction() = stringValueFromPreferenceFunction

fun getPutPreferenceFunction() = putPreferenceFunction

fun getRemovePreferenceFunction() = removePreferenceFunction
