package com.pridalio.android.gamebase.event.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * A push message as handed to the game in the "pushReceivedMessage" and "pushClickMessage" events:
 * its id, title, body and "extras", a JSON text of the message's data (for a received message also
 * "isForeground").
 */
data class PushMessage(
    @JvmField val id: String? = null,
    @JvmField val title: String? = null,
    @JvmField val body: String? = null,
    @JvmField val extras: String? = null
) : ValueObject() {
    override fun toString(): String = toJsonString()

    companion object {
        /**
         * Null for null input or text that is not such JSON.
         */
        @JvmStatic
        fun from(jsonString: String?): PushMessage? = jsonString?.let {
            try {
                ValueObject.fromJson(it, PushMessage::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }
}
