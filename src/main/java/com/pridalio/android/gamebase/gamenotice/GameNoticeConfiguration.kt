/*
 * Built only through the Builder from newBuilder. The dimmed colour defaults to 50% black, and the
 * category list is copied in, so the built configuration does not follow later changes to the
 * caller's list.
 */
package com.pridalio.android.gamebase.gamenotice

import android.graphics.Color
import com.pridalio.android.gamebase.base.ValueObject

/**
 * Settings for the game notice popup: the dimmed colour around it and the notice categories to
 * ask for (null asks for every category).
 */
class GameNoticeConfiguration private constructor(
    val backgroundColor: Int,
    val categoryNames: List<String>?
) : ValueObject() {

    class Builder {
        private var backgroundColor: Int = DEFAULT_BACKGROUND_COLOR
        private var categoryNames: List<String>? = null

        fun setBackgroundColor(backgroundColor: Int): Builder {
            this.backgroundColor = backgroundColor
            return this
        }

        /**
         * Color.parseColor takes "#RRGGBB" or "#AARRGGBB" (or a colour name). It throws
         * IllegalArgumentException for text it cannot parse, leaving the earlier colour in place.
         */
        fun setBackgroundColor(backgroundColor: String): Builder {
            this.backgroundColor = Color.parseColor(backgroundColor)
            return this
        }

        /**
         * Null, or a later call with null, goes back to asking for every category.
         */
        fun setCategoryNames(categoryNames: List<String>?): Builder {
            this.categoryNames = categoryNames?.toList()
            return this
        }

        fun build(): GameNoticeConfiguration = GameNoticeConfiguration(backgroundColor, categoryNames)
    }

    override fun toString(): String = toJsonString()

    companion object {
        /** 50% black, ARGB. */
        private val DEFAULT_BACKGROUND_COLOR = Color.parseColor("#80000000")

        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
