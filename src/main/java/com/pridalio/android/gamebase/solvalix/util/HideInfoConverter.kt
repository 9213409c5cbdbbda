/*
 * Nullable fields let JSON with a missing list, time or type still parse; conversion to HideIdInfo
 * fills in the current time and the 24-hour type.
 */
package com.pridalio.android.gamebase.solvalix.util

import com.pridalio.android.gamebase.base.ValueObject

/** 구버전 숨김 아이디 정보 */
internal data class HideInfoConverter(
    val hideIdList: List<InnerHideIdInfo>?
) : ValueObject() {
    override fun toString(): String {
        return toJsonString()
    }

    class InnerHideIdInfo(
        val id: Long,
        val hideTimeMs: Long?,
        val hideType: String?
    )
}
