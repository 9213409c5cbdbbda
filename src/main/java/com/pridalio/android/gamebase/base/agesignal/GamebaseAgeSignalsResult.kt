/*
 * Wraps a Play age signals result in a value object whose five nullable fields are read-only after
 * construction. The fields are filled either by from or through a chainable Builder. from reads
 * each getter of the library result and passes it to the matching setter, and it returns null when
 * given null. build then hands all five values to the private constructor, which is the only way
 * to create an instance.
 */
package com.pridalio.android.gamebase.base.agesignal

import androidx.annotation.Keep
import com.google.android.play.agesignals.AgeSignalsResult
import com.pridalio.android.gamebase.base.ValueObject
import java.util.Date

@Keep
class GamebaseAgeSignalsResult private constructor(
        private val userStatus: Int?,
        private val ageLower: Int?,
        private val ageUpper: Int?,
        private val installId: String?,
        private val mostRecentApprovalDate: Date?) : ValueObject() {

    fun userStatus(): Int? = userStatus

    fun ageLower(): Int? = ageLower

    fun ageUpper(): Int? = ageUpper

    fun installId(): String? = installId

    fun mostRecentApprovalDate(): Date? = mostRecentApprovalDate

    /**
     * Every field starts null, so any setter left uncalled gives a null accessor on the built
     * result; setters may be called in any order, and a later call overwrites an earlier one.
     */
    class Builder {
        private var userStatus: Int? = null
        private var ageLower: Int? = null
        private var ageUpper: Int? = null
        private var installId: String? = null
        private var mostRecentApprovalDate: Date? = null

        fun setUserStatus(userStatus: Int?): Builder {
            this.userStatus = userStatus
            return this
        }

        fun setAgeLower(ageLower: Int?): Builder {
            this.ageLower = ageLower
            return this
        }

        fun setAgeUpper(ageUpper: Int?): Builder {
            this.ageUpper = ageUpper
            return this
        }

        fun setInstallId(installId: String?): Builder {
            this.installId = installId
            return this
        }

        fun setMostRecentApprovalDate(mostRecentApprovalDate: Date?): Builder {
            this.mostRecentApprovalDate = mostRecentApprovalDate
            return this
        }

        /**
         * Each call creates a new result from the builder's current values, so one builder can
         * produce several results.
         */
        fun build(): GamebaseAgeSignalsResult {
            return GamebaseAgeSignalsResult(userStatus, ageLower, ageUpper, installId, mostRecentApprovalDate)
        }
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()

        @JvmStatic
        fun from(result: AgeSignalsResult?): GamebaseAgeSignalsResult? {
            return if (result != null) {
                newBuilder()
                        .setUserStatus(result.userStatus())
                        .setAgeLower(result.ageLower())
                        .setAgeUpper(result.ageUpper())
                        .setInstallId(result.installId())
                        .setMostRecentApprovalDate(result.mostRecentApprovalDate())
                        .build()
            } else {
                null
            }
        }
    }
}
