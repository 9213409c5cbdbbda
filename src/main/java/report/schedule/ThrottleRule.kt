/*
 * Throttles the report command: calls within minInterval of the last run are skipped, and once
 * escalation has begun or maxInterval has passed since the start, nextRule decides instead.
 */
package report.schedule

import com.pridalio.android.gamebase.internalreport.rule.ReportedInfoContainer

internal class ThrottleRule(
    val minInterval: Long = HOURLY_TIME_MILLS,
    val maxInterval: Long = DAILY_TIME_MILLS,
    val resetInterval: Long = DAILY_TIME_MILLS,
    val factor: Double = 2.0,
    val maxStep: Int = 5,
    private val nextRule: BackoffRule = BackoffRule(
        baseInterval = resetInterval,
        factor = factor,
        maxStep = maxStep
    )
) : ReportRule {
    override fun execute(
        time: Long,
        reportedInfo: ReportedInfoContainer,
        saveHistoryFunc: (container: ReportedInfoContainer) -> Unit,
        resetHistoryFunc: () -> Unit,
        commandFunc: () -> Unit,
        onSkip: (() -> Unit)?,
        onDone: (() -> Unit)?
    ) {
        when {
            // A nonzero step means nextRule has already taken over.
            reportedInfo.intervalStep > 0 -> {
                nextRule.execute(time, reportedInfo, saveHistoryFunc, resetHistoryFunc, commandFunc, onSkip, onDone)
            }

            // With defaults, a call 30 minutes after the last run is skipped, but one 2 hours
            // later within a day of the start runs.
            time - reportedInfo.lastIssueTime < minInterval -> {
                onSkip?.invoke()
                onDone?.invoke()
            }

            time - reportedInfo.initIssueTime >= maxInterval -> {
                nextRule.execute(time, reportedInfo, saveHistoryFunc, resetHistoryFunc, commandFunc, onSkip, onDone)
            }

            else -> {
                // Store this run time so the next minInterval check measures from it.
                saveHistoryFunc(reportedInfo.copy(lastIssueTime = time, issueOccurred = true))
                commandFunc()
                onDone?.invoke()
            }
        }
    }
}
