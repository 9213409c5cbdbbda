package com.pridalio.android.gamebase.solvalix

import android.graphics.Color
import com.pridalio.android.gamebase.base.ValueObject

/**
 * Settings for showing image notices: the dimmed background colour behind the popup, how long the
 * page may take to load, and whether a custom click scheme also closes the notice.
 */
class SolvaLixConfiguration private constructor(
    val backgroundColor: Int,
    val timeoutMs: Long,
    val isAutoCloseByCustomScheme: Boolean
) : ValueObject() {

    class Builder {
        private var backgroundColor: Int = DEFAULT_BACKGROUND_COLOR
        private var timeoutMs: Long = DEFAULT_TIMEOUT_MS
        private var autoCloseByCustomScheme: Boolean = true

        fun setBackgroundColor(backgroundColor: Int): Builder {
            this.backgroundColor = backgroundColor
            return this
        }

        fun setBackgroundColor(backgroundColor: String): Builder {
            this.backgroundColor = Color.parseColor(backgroundColor)
            return this
        }

        fun setTimeoutMs(timeoutMs: Long): Builder {
            this.timeoutMs = timeoutMs
            return this
        }

        fun enableAutoCloseByCustomScheme(enable: Boolean): Builder {
            this.autoCloseByCustomScheme = enable
            return this
        }

        fun build(): SolvaLixConfiguration =
            SolvaLixConfiguration(backgroundColor, timeoutMs, autoCloseByCustomScheme)
    }

    override fun toString(): String = toJsonString()

    companion object {
        /** 50% black, ARGB. */
        private val DEFAULT_BACKGROUND_COLOR = Color.parseColor("#80000000")
        private const val DEFAULT_TIMEOUT_MS = 5000L

        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
