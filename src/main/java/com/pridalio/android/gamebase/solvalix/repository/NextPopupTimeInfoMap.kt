/*
 * Holds stored next popup times per notice type, mapping type name to id to time, printed as JSON.
 */
package com.pridalio.android.gamebase.solvalix.repository

import com.pridalio.android.gamebase.base.ValueObject

internal data class NextPopupTimeInfoMap(
    /** NoticeType : id : nextTime */
    val nextTimeIdMap: Map<String, Map<Long,Long>>
) : ValueObject() {
    override fun toString(): String {
        return toJsonString()
    }
}
