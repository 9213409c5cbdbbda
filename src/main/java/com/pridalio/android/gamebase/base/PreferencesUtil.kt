/*
 * Wraps one private SharedPreferences file behind static accessors. The instance is created once
 * by initialize and looked up by every later call through prefs(). Writes use apply, so they
 * update the in-memory values at once and reach disk asynchronously. Maps are stored as JSON text
 * through JsonUtil and are parsed back into nested maps and lists when read.
 */
package com.pridalio.android.gamebase.base

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONException
import org.json.JSONObject

/**
 * The SDK's key-value store on one SharedPreferences file. initialize(context) must run first;
 * every other call throws IllegalStateException before it.
 */
class PreferencesUtil private constructor(context: Context) {

    private val preferences: SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    companion object {
        private const val PREFERENCES_NAME = "com.pridalio.android.gamebase.preferences"

        @Volatile
        private var sInstance: PreferencesUtil? = null

        @JvmStatic
        @Synchronized
        fun initialize(context: Context) {
            // A second call is ignored, even when it passes another context. Synchronized creation
            // ensures that racing threads build only one instance.
            if (sInstance == null) {
                sInstance = PreferencesUtil(context.applicationContext ?: context)
            }
        }

        // Every accessor goes through this guard, so any call made before initialize throws rather
        // than returning the default value.
        private fun prefs(): SharedPreferences =
            sInstance?.preferences
                ?: throw IllegalStateException("PreferencesUtil.sInstance == null: call PreferencesUtil.initialize(context) first.")

        @JvmStatic
        fun contains(key: String): Boolean = prefs().contains(key)

        @JvmStatic
        fun getString(key: String, defValue: String?): String? = prefs().getString(key, defValue)

        @JvmStatic
        fun putString(key: String, value: String?) {
            // A null value removes the key, as SharedPreferences.Editor does for putString.
            prefs().edit().putString(key, value).apply()
        }

        @JvmStatic
        fun getBoolean(key: String, defValue: Boolean): Boolean = prefs().getBoolean(key, defValue)

        @JvmStatic
        fun putBoolean(key: String, value: Boolean) {
            prefs().edit().putBoolean(key, value).apply()
        }

        @JvmStatic
        fun getInt(key: String, defValue: Int): Int = prefs().getInt(key, defValue)

        @JvmStatic
        fun putInt(key: String, value: Int) {
            prefs().edit().putInt(key, value).apply()
        }

        @JvmStatic
        fun getLong(key: String, defValue: Long): Long = prefs().getLong(key, defValue)

        @JvmStatic
        fun putLong(key: String, value: Long) {
            prefs().edit().putLong(key, value).apply()
        }

        /**
         * Stores the map as JSON text.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun putMap(key: String, map: Map<*, *>) {
            // JsonUtil.toJSONObject turns a Map into a JSONObject, so the cast holds. Nested maps,
            // lists and value objects are converted recursively, and null values become JSON null.
            putString(key, (JsonUtil.toJSONObject(map) as JSONObject).toString())
        }

        /**
         * The map stored by putMap, or null when none is stored. Throws JSONException when the
         * stored text is not a JSON object.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun getMap(key: String): Map<String, Any?>? {
            // A missing key returns null without any parsing. A key that holds a non-String value
            // makes getString throw ClassCastException.
            val json = getString(key, null) ?: return null
            // Numbers come back as org.json parses them, so a Long 5 that was stored may be read
            // back as Integer 5.
            return JsonUtil.toMap(json)
        }

        @JvmStatic
        fun remove(key: String) {
            prefs().edit().remove(key).apply()
        }
    }
}
