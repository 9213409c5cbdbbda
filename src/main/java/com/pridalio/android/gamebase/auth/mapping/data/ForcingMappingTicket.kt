package com.pridalio.android.gamebase.auth.mapping.data

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ValueObject

/**
 * What a forced mapping needs after addMapping failed because the IdP account already belongs to
 * another member (3302): the gateway puts it in the error's extras under "forcingMappingTicket"
 * as JSON {"forcingMappingKey", "mappedUserId", "idPCode", "accessToken", "subCode",
 * "extraParams"}.
 */
class ForcingMappingTicket private constructor() : ValueObject() {

    var forcingMappingKey: String? = null
    var mappedUserId: String? = null
    var idPCode: String? = null
    var accessToken: String? = null
    var subCode: String? = null
    var extraParams: Map<String, Any>? = null

    override fun toString(): String = toJsonString()

    companion object {
        const val EXTRA_KEY = "forcingMappingTicket"

        /**
         * The ticket carried by the exception or one of its causes; null when none carries one or
         * it cannot be parsed.
         */
        @JvmStatic
        fun from(exception: GamebaseException?): ForcingMappingTicket? {
            val json = GamebaseException.findExtraString(exception, EXTRA_KEY) ?: return null
            return try {
                fromJson(json, ForcingMappingTicket::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }
}
