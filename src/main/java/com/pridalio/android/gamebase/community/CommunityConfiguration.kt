/*
 * The configuration is made only through the Builder from newBuilder. build() copies the parameter
 * map, so using the builder again afterwards does not change a configuration already built.
 * Properties are read-only once built.
 */
package com.pridalio.android.gamebase.community

import android.graphics.Color
import com.pridalio.android.gamebase.base.ValueObject

/**
 * Settings for the community popup. forcedURL, when set, is opened as given. Otherwise the
 * community URL from launching gets additionalURL appended, the device parameters, the
 * additionalParameters (which win on a clash) and extraData as one JSON parameter.
 */
class CommunityConfiguration private constructor(
    val forcedURL: String?,
    val additionalURL: String?,
    val additionalParameters: Map<String, String>,
    val extraData: Map<String, Any>?,
    val backgroundColor: Int
) : ValueObject() {

    class Builder {
        private var forcedURL: String? = null
        private var additionalURL: String? = null
        /**
         * Insertion order is kept, so parameters are appended in the order they were set.
         */
        private val additionalParameters = LinkedHashMap<String, String>()
        private var extraData: Map<String, Any>? = null
        private var backgroundColor: Int = DEFAULT_BACKGROUND_COLOR

        fun setForcedURL(forcedURL: String?): Builder {
            this.forcedURL = forcedURL
            return this
        }

        fun setAdditionalURL(additionalURL: String?): Builder {
            this.additionalURL = additionalURL
            return this
        }

        /**
         * Calls add up: a later call keeps earlier keys and overwrites only the same key. A null
         * map changes nothing; it does not clear the parameters set so far.
         */
        fun setAdditionalParameters(parameters: Map<String, String>?): Builder {
            parameters?.let { additionalParameters.putAll(it) }
            return this
        }

        /**
         * A snapshot copy, so later changes to the caller's map are not seen. Null removes any
         * extraData set before.
         */
        fun setExtraData(extraData: Map<String, Any>?): Builder {
            this.extraData = extraData?.toMap()
            return this
        }

        fun setBackgroundColor(backgroundColor: Int): Builder {
            this.backgroundColor = backgroundColor
            return this
        }

        /**
         * additionalParameters is copied here because the builder keeps adding to its own map.
         */
        fun build(): CommunityConfiguration = CommunityConfiguration(
            forcedURL,
            additionalURL,
            LinkedHashMap(additionalParameters),
            extraData,
            backgroundColor
        )
    }

    override fun toString(): String = toJsonString()

    companion object {
        /** 50% black, ARGB. */
        private val DEFAULT_BACKGROUND_COLOR = Color.parseColor("#80000000")

        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
