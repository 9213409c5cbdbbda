package com.pridalio.android.gamebase.internalreport.rule

import androidx.annotation.Keep
import com.pridalio.android.gamebase.base.ValueObject

/**
 * JsonString으로 저장되는 reported info를 변환하기 위한 MODEL
 * @param initIssueTime 최초 발생시간
 * @param lastIssueTime 마지막 발생시간
 * @param issueOccurred _lastIssueTime 발생 flag
 * @param intervalStep _lastIssueTime 발생시 interval 증가 단계 횟수
 */
data class ReportedInfoContainer(
    val initIssueTime: Long,
    val lastIssueTime: Long = 0,
    val issueOccurred: Boolean = false,
    val intervalStep: Int = 0
) : ValueObject() {
    companion object {
        /**
         * JSON 문자열을 변환한다. 비어 있거나 변환에 실패하면 null을 반환한다.
         * @param reportedInfoJsonString JSON 형식의 문자열
         */
        @JvmStatic
        @Keep
        fun from(reportedInfoJsonString: String?): ReportedInfoContainer? {
            // Null and empty input return before any parsing is tried.
            if (reportedInfoJsonString.isNullOrEmpty()) {
                return null
            }
            // Any parse exception becomes null rather than being thrown, so callers handle bad
            // data the same way as absent data.
            return try {
                ValueObject.fromJson(reportedInfoJsonString, ReportedInfoContainer::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * 출력 문자열
     * @return 변환한 JSON String
     */
    override fun toString(): String {
        // toJsonString may give null, and the literal "null" keeps toString non-null.
        return toJsonString() ?: "null"
    }
}
