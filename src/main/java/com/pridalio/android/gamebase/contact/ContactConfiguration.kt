package com.pridalio.android.gamebase.contact

import com.pridalio.android.gamebase.base.ValueObject

/**
 * Settings for the customer service page: the user name shown to the agent, a path appended to
 * the launching CS URL, extra query parameters (which win on a clash) and extraData sent as one
 * JSON parameter.
 */
class ContactConfiguration private constructor(
    val userName: String?,
    val additionalURL: String?,
    val additionalParameters: Map<String, String?>,
    val extraData: Map<String, Any>?
) : ValueObject() {

    class Builder {
        private var userName: String? = null
        private var additionalURL: String? = null
        private val additionalParameters = LinkedHashMap<String, String?>()
        private var extraData: Map<String, Any>? = null

        fun setUserName(userName: String?): Builder {
            this.userName = userName
            return this
        }

        fun setAdditionalURL(additionalURL: String?): Builder {
            this.additionalURL = additionalURL
            return this
        }

        fun setAdditionalParameters(parameters: Map<String, String?>?): Builder {
            parameters?.let { additionalParameters.putAll(it) }
            return this
        }

        fun setExtraData(extraData: Map<String, Any>?): Builder {
            this.extraData = extraData?.toMap()
            return this
        }

        fun build(): ContactConfiguration =
            ContactConfiguration(userName, additionalURL, LinkedHashMap(additionalParameters), extraData)
    }

    override fun toString(): String = toJsonString()

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
