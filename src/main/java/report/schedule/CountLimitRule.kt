/*
 * Runs the report command only once the call count reaches maxSteps, clearing the history each
 * time it does.
 */
package report.schedule

import com.pridalio.android.gamebase.internalreport.rule.ReportedInfoContainer

internal class CountLimitRule(
    private val maxSteps: Int = 5
) : ReportRule {
    /**
     * Off so a missing history is counted by execute instead of running the command at once.
     */
    override fun isEnabled(): Boolean = false

    override fun execute(
        time: Long,
        reportedInfo: ReportedInfoContainer,
        saveHistoryFunc: (container: ReportedInfoContainer) -> Unit,
        resetHistoryFunc: () -> Unit,
        commandFunc: () -> Unit,
        onSkip: (() -> Unit)?,
        onDone: (() -> Unit)?
    ) {
        val step = reportedInfo.intervalStep + 1
        // With maxSteps 5, steps 1 to 4 only save; reaching 5 resets and runs.
        if (step < maxSteps) {
            saveHistoryFunc(reportedInfo.copy(time, time, intervalStep = step))
            onDone?.invoke()
        } else {
            resetHistoryFunc()
            commandFunc()
            onDone?.invoke()
        }
    }
}
