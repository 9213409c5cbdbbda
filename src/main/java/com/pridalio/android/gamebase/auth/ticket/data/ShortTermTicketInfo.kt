/*
 * Holds an optional ticket string as a value object whose equality and hash depend only on that
 * string. It prints as JSON and can be parsed back from JSON.
 */
package com.pridalio.android.gamebase.auth.ticket.data

import com.pridalio.android.gamebase.base.ValueObject

data class ShortTermTicketInfo(
    val ticket: String?
) : ValueObject() {
    override fun toString(): String = toJsonString()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShortTermTicketInfo) return false

        if (ticket != other.ticket) return false

        return true
    }

    override fun hashCode() = ticket.hashCode()

    companion object {
        @JvmStatic
        fun from(json: String?): ShortTermTicketInfo? = json?.let {
            try {
                ValueObject.fromJson(it, ShortTermTicketInfo::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }
}
