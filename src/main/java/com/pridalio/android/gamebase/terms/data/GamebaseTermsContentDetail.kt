/*
 * Describes one terms item from a query, including its required and agreed flags, depth positions
 * and detail page URL; the sequence and positions default to -1.
 */
package com.pridalio.android.gamebase.terms.data

import com.pridalio.android.gamebase.base.ValueObject

data class GamebaseTermsContentDetail(
    val termsContentSeq: Int = -1,
    val name: String?,
    val required: Boolean,
    val agreePush: String?,
    val agreed: Boolean,
    val node1DepthPosition: Int = -1,
    val node2DepthPosition: Int = -1,
    val detailPageUrl: String?
) : ValueObject() {

    /**
     * Falls back to the text "null" when toJsonString yields null.
     */
    override fun toString(): String {
        return toJsonString() ?: "null"
    }
}
