package com.pridalio.android.gamebase.event.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * A notification action as handed to the game in the "pushClickAction" event: the action type
 * (OPEN_APP, OPEN_URL, REPLY, DISMISS), the message and, for a reply, the text entered.
 */
data class PushAction(
    @JvmField val actionType: String? = null,
    @JvmField val message: PushMessage? = null,
    @JvmField val userText: String? = null
) : ValueObject() {
    override fun toString(): String = toJsonString()

    companion object {
        /**
         * Null for null input or text that is not such JSON.
         */
        @JvmStatic
        fun from(jsonString: String?): PushAction? = jsonString?.let {
            try {
                ValueObject.fromJson(it, PushAction::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }
}
