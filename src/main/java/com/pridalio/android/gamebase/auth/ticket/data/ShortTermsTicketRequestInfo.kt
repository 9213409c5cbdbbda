/*
 * Carries a user id, a purpose and an expiry count for a short-term ticket request, printed as
 * JSON and compared field by field.
 */
package com.pridalio.android.gamebase.auth.ticket.data

import com.pridalio.android.gamebase.base.ValueObject

data class ShortTermsTicketRequestInfo(
    val userId: String,
    val purpose: String,
    val expiresIn: Int
) : ValueObject() {
    override fun toString(): String = toJsonString()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShortTermsTicketRequestInfo) return false

        if (userId != other.userId) return false
        if (purpose != other.purpose) return false
        return expiresIn == other.expiresIn
    }

    override fun hashCode(): Int {
        // Combines the three fields with the multiplier 31, so requests that are equal by equals
        // also get equal hashes.
        var result = userId.hashCode()
        result = 31 * result + purpose.hashCode()
        result = 31 * result + expiresIn
        return result
    }
}
