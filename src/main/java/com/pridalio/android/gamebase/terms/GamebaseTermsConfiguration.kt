package com.pridalio.android.gamebase.terms

import com.pridalio.android.gamebase.base.ValueObject

/**
 * Settings for the terms popup: forceShow shows it even when the terms were already agreed, and
 * fixedFontSize keeps the page text at 100% regardless of the system font scale.
 */
class GamebaseTermsConfiguration private constructor(
    val isForceShow: Boolean,
    val isFixedFontSize: Boolean
) : ValueObject() {

    class Builder {
        private var forceShow: Boolean = false
        private var fixedFontSize: Boolean = false

        fun setForceShow(forceShow: Boolean): Builder {
            this.forceShow = forceShow
            return this
        }

        fun enableFixedFontSize(enable: Boolean): Builder {
            this.fixedFontSize = enable
            return this
        }

        fun build(): GamebaseTermsConfiguration = GamebaseTermsConfiguration(forceShow, fixedFontSize)
    }

    override fun toString(): String = toJsonString()

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
