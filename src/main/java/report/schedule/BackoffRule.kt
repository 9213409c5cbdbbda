/*
 * Gates a report command behind a wait growing by factor per step up to maxStep; calls inside it
 * only flag an issue, later ones restart the history and may run the command.
 */
package report.schedule

import com.pridalio.android.gamebase.internalreport.rule.ReportedInfoContainer
import kotlin.math.pow

internal open class BackoffRule(
    private val carryOver: Boolean = true,
    val baseInterval: Long = DAILY_TIME_MILLS,
    val factor: Double = 2.0,
    val maxStep: Int = 3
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
        // The power is truncated to a whole number before scaling the base interval
        fun currentBackoff(step: Int) = baseInterval * factor.pow(step).toLong()
        val currentBackoff = currentBackoff(reportedInfo.intervalStep)
        val nextIssueTime = reportedInfo.initIssueTime + currentBackoff

        // Still inside the wait, so only mark that an issue occurred.
        if (time < nextIssueTime) {
            saveHistoryFunc(reportedInfo.copy(issueOccurred = true))
            onDone?.invoke()
        } else {
            val (step, issue) = (if (reportedInfo.intervalStep >= maxStep) reportedInfo.intervalStep
            else reportedInfo.intervalStep + 1).let {
                // Defaults from step 0: a flagged issue seen within two more base intervals keeps
                // step 1 and runs the command only if carryOver; otherwise the step resets to 0
                // and the command runs.
                if (time < (nextIssueTime + currentBackoff(it)) && reportedInfo.issueOccurred) it to carryOver
                else 0 to true
            }
            saveHistoryFunc(ReportedInfoContainer(time, intervalStep = step))
            if (issue) {
                commandFunc()
            }
            onDone?.invoke()
        }
    }
}
