/*
 * Holds an app key, crash-reporter flag and zone type fixed at creation; instances come only from
 * Builder.build, which copies the builder's current values, and newBuilder starts the chain.
 */
package com.pridalio.android.gamebase.toastlogger

import androidx.annotation.Keep
import com.pridalio.android.gamebase.base.ValueObject

class LoggerConfiguration private constructor(
    val appKey: String,
    val enableCrashReporter: Boolean,
    val zoneType: String
) : ValueObject() {

    @Keep
    data class Builder(
        private val appKey: String,
        private val enableCrashReporter: Boolean
    ) {
        /**
         * Declared in the body rather than the primary constructor, so zoneType is left out of the
         * data class's equals, hashCode and copy.
         */
        private var zoneType: String = "real"

        constructor(appKey: String, enableCrashReporter: Boolean, zoneType: String): this(appKey, enableCrashReporter) {
            this.zoneType = zoneType
        }

        fun build(): LoggerConfiguration {
            return LoggerConfiguration(appKey, enableCrashReporter, zoneType)
        }

        fun setZoneType(zoneType: String): Builder {
            this.zoneType = zoneType
            return this
        }
    }

    companion object {
        /**
         * LoggerConfiguration.Builder 객체를 생성한다.
         *
         * @param appKey App Key
         * @return LoggerConfiguration.Builder 객체
         */
        @JvmStatic
        @Keep
        @JvmOverloads
        fun newBuilder(appKey: String, enableCrashReporter: Boolean = true): Builder {
            // JvmOverloads also gives Java callers newBuilder(appKey), where enableCrashReporter
            // is true.
            return Builder(appKey, enableCrashReporter)
        }
    }
}
