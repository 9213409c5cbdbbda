package com.pridalio.android.gamebase.event.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * Data of the "loggedOut" event: the message and, when an error caused it, its "extras" (a JSON
 * text holding "error").
 */
data class GamebaseEventLoggedOutData(
    val message: String? = null,
    val extras: String? = null
) : ValueObject() {
    override fun toString(): String = toJsonString()

    companion object {
        /**
         * Null for null input or text that is not such JSON.
         */
        @JvmStatic
        fun from(jsonString: String?): GamebaseEventLoggedOutData? = jsonString?.let {
            try {
                ValueObject.fromJson(it, GamebaseEventLoggedOutData::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }
}
