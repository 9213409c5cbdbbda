/*
 * Groups alpha, beta and real LaunchingStability values into one value object.
 */
package com.pridalio.android.gamebase.internal.data

import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.launching.data.LaunchingStability

data class InternalReportStability(
    val alpha: LaunchingStability,
    val beta: LaunchingStability,
    val real: LaunchingStability
) : ValueObject() {

    /**
     * Overrides the data-class default so that printing the object gives its toJsonString output.
     */
    override fun toString(): String {
        return toJsonString()
    }

}
