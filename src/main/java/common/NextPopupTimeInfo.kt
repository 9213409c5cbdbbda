package common

import com.pridalio.android.gamebase.base.ValueObject

/**
 * When an image notice may show again: epoch millis, or null when the server sent no time (the
 * notice is then not hidden).
 */
data class NextPopupTimeInfo(
    val noticeId: Long,
    val nextTime: Long?
) : ValueObject() {
    override fun toString(): String = toJsonString()
}
