/*
 * Records a hidden id and when it was hidden, defaulting to now and the 24-hour hide type.
 */
package com.pridalio.android.gamebase.solvalix.util

import com.pridalio.android.gamebase.base.ValueObject

data class HideIdInfo(
    val id: Long,
    val hideTimeMs: Long = nowMillis(),
    val hideType: String = "HIDE_24_HOURS"
) : ValueObject() {
    override fun toString(): String {
        return toJsonString()
    }
}
