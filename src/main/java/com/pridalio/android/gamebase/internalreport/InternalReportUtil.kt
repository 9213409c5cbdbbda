package com.pridalio.android.gamebase.internalreport

import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.internalreport.rule.ReportedInfoContainer
import report.schedule.ReportRule

/**
 *  기본 backoff 배수
 */
const val backoffMultiplier: Double = 2.0

/**
 *  기본 backoff 단위 시간
 */
const val unitDelay: Long = 1

/**
 *  1초 = 1000 milliseconds
 */
const val millisPerSecond: Long = 1000

/**
 *  1분 = 60 seconds
 */
const val millisPerMinute: Long = millisPerSecond * 60

/**
 *  1시간 = 60 minutes
 */
const val millisPerHour: Long = millisPerMinute * 60

/**
 *  1일 = 24 hours
 */
const val millisPerDay: Long = millisPerHour * 24

/**
 *  최대 재시도 횟수 3회
 */
const val maxRetryCount: Int = 3

/**
 *  최대 interval step count
 */
const val maxIntervalStep: Int = 5

/**
 *  전달받은 key를 preference에 저장할 때의 key 이름으로 변환해 반환한다.
 */
private fun toPreferenceKey(key: String): String {
    // Each event key gets this fixed prefix, so stored entries cannot clash with other
    // preferences. clearDuplicatedCommand uses the same mapping and so removes exactly what this
    // function stores.
    return "gamebase.internal.report.duplication.checker.$key"
}

/**
 *  동일한 command를 특정 주기 내에서 반복하는지 확인해서 repeat할 경우에는 무시한다.
 * @param key [String] 특정 이벤트를 대표하는 key이다. 저장할 때의 preference key로 활용된다.
 * @param rule [ReportRule] command 호출 정책이 정의된 규칙
 * @param command [Function] 일정 주기 내에 반복될 수 있는 이벤트. 일정 조건이 충족되면 호출된다.
 */
internal fun ignoreDuplicatedCommand(key: String, rule: ReportRule, command: () -> Unit) {
    val preferenceKey = toPreferenceKey(key)
    // A missing entry gives null, and so does an empty or unparseable one (through
    // ReportedInfoContainer.from), so a corrupt entry counts as never reported.
    val reportedInfo = loadReportedInfo(preferenceKey)

    // The rule receives callbacks to save its updated state as JSON, or to delete it, under the
    // same preference key.
    rule.tryExecute(
        time = System.currentTimeMillis(),
        container = ReportedInfoContainer.from(reportedInfo),
        saveHistoryFunc = { reported -> PreferencesUtil.putString(preferenceKey, reported.toJsonString()) },
        resetHistoryFunc = createRemovePreferenceFunc(preferenceKey),
        commandFunc = command
    )
}

/**
 *  특정 key에 해당하는 reported info를 반환한다.
 * @param key [String] reported info를 확인할 때 사용할 key 값
 * @return [String] 저장된 reported info JSON 문자열. 저장된 값이 없으면 null
 */
private fun loadReportedInfo(key: String): String? {
    return if (PreferencesUtil.contains(key)) PreferencesUtil.getString(key, null) else null
}

/**
 *  command 호출 성공 후 불필요해진 정보 삭제 작업을 대리한다.
 * @param prefKey [String] 삭제할 로컬 preferences key
 * @return [Function] 로컬 preferences에서 특정 key를 삭제하는 함수
 */
private fun createRemovePreferenceFunc(prefKey: String): () -> Unit {
    return {
        PreferencesUtil.remove(prefKey)
    }
}

/**
 *  저장된 key를 삭제한다.
 * @param key [String] 특정 이벤트를 대표하는 key이다. 저장할 때의 preference key로 활용된다.
 */
fun clearDuplicatedCommand(key: String) {
    // Runs the same removal closure that the rule gets as reportCompleted.
    createRemovePreferenceFunc(toPreferenceKey(key)).invoke()
}
