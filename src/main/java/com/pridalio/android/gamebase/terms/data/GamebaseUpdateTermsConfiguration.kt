/*
 * Packages the terms sequence, version and per-item agreements for an update. A caller gets a
 * Builder from newBuilder with all three values, may reassign its public properties, then calls
 * build to get a configuration whose fields are read-only.
 */
package com.pridalio.android.gamebase.terms.data

import androidx.annotation.Keep
import com.pridalio.android.gamebase.base.ValueObject

data class GamebaseUpdateTermsConfiguration(
    val termsSeq: Int,
    val termsVersion: String,
    val contents: List<GamebaseTermsContent>
) : ValueObject() {
    override fun toString(): String {
        return toJsonString() ?: "null"
    }

    @Keep
    class Builder(
        var termsSeq: Int,
        var termsVersion: String,
        var contents: List<GamebaseTermsContent>
    ) {
        /**
         * Reads the builder's properties at call time, so later changes to the builder leave
         * earlier results unchanged; the contents list is passed on as the same reference.
         */
        fun build(): GamebaseUpdateTermsConfiguration {
            return GamebaseUpdateTermsConfiguration(
                termsSeq = this.termsSeq,
                termsVersion = this.termsVersion,
                contents = this.contents
            )
        }
    }

    companion object {
        @Keep
        @JvmStatic
        fun newBuilder(
            termsSeq: Int,
            termsVersion: String,
            contents: List<GamebaseTermsContent>
        ): Builder {
            // All three values are required, so a builder never holds an unset field.
            return Builder(
                termsSeq = termsSeq,
                termsVersion = termsVersion,
                contents = contents
            )
        }
    }
}
