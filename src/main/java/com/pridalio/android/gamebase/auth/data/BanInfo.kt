package com.pridalio.android.gamebase.auth.data

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ValueObject

/**
 * Why and how long a member is banned, carried by a banned-member error (7): the gateway puts it
 * in the error's extras under "banInfo" as JSON {"userId", "banType", "beginDate", "endDate",
 * "message", "csInfo", "csUrl"}.
 */
class BanInfo private constructor() : ValueObject() {

    @JvmField var userId: String? = null
    @JvmField var banType: String? = null
    @JvmField var beginDate: Long = 0
    @JvmField var endDate: Long = 0
    @JvmField var message: String? = null
    @JvmField var csInfo: String? = null
    @JvmField var csUrl: String? = null

    override fun toString(): String = toJsonString()

    companion object {
        const val EXTRA_KEY = "banInfo"

        /**
         * The ban info carried by the exception or one of its causes; null when none carries one
         * or it cannot be parsed.
         */
        @JvmStatic
        fun from(exception: GamebaseException?): BanInfo? {
            val json = GamebaseException.findExtraString(exception, EXTRA_KEY) ?: return null
            return try {
                fromJson(json, BanInfo::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }
}
