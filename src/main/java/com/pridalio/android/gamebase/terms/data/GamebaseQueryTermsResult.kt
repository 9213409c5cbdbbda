/*
 * Holds a queried terms document, with its sequence, version, country type and item details, and
 * builds one from JSON text.
 */
package com.pridalio.android.gamebase.terms.data

import androidx.annotation.Keep
import com.pridalio.android.gamebase.base.ValueObject

data class GamebaseQueryTermsResult(
    val termsSeq: Int,
    val termsVersion: String,
    val termsCountryType: String,
    val contents: List<GamebaseTermsContentDetail>
) : ValueObject() {

    override fun toString(): String {
        return toJsonString() ?: "null"
    }

    companion object {
        @JvmStatic
        @Keep
        fun from(jsonString: String?): GamebaseQueryTermsResult? {
            // Null or empty input returns null before any parsing is tried.
            if (jsonString.isNullOrEmpty()) return null

            return try {
                fromJson(jsonString, GamebaseQueryTermsResult::class.java)
            } catch (e: Exception) {
                // Any parse exception is swallowed, so callers see null for bad JSON just as for
                // empty input.
                null
            }
        }
    }
}
