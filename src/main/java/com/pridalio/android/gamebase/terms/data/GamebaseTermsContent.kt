/*
 * Reduces a terms item to its sequence and agreement flag, which is the shape an update
 * configuration carries.
 */
package com.pridalio.android.gamebase.terms.data

import androidx.annotation.Keep
import com.pridalio.android.gamebase.base.ValueObject

data class GamebaseTermsContent(
    val termsContentSeq: Int = -1,
    var agreed: Boolean
) : ValueObject() {
    override fun toString(): String {
        return toJsonString() ?: "null"
    }

    companion object {
        @JvmStatic
        @Keep
        fun from(termsContentDetail: GamebaseTermsContentDetail?): GamebaseTermsContent? {
            // A null detail gives null; otherwise only the sequence and current agreed value are
            // copied, and the display fields are dropped.
            return termsContentDetail?.let {
                GamebaseTermsContent(
                    termsContentSeq = it.termsContentSeq,
                    agreed = it.agreed
                )
            }
        }
    }
}
