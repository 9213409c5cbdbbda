/*
 * Shared contract for report rules: tryExecute handles a call with no stored history itself or
 * hands the history to execute, which each rule implements.
 */
package report.schedule

import com.pridalio.android.gamebase.internalreport.rule.ReportedInfoContainer

internal interface ReportRule {
    fun tryExecute(
        time: Long,
        container: ReportedInfoContainer?,
        saveHistoryFunc: (container: ReportedInfoContainer) -> Unit,
        resetHistoryFunc: () -> Unit,
        commandFunc: () -> Unit,
        onSkip: (() -> Unit)? = null,
        onDone: (() -> Unit)? = null,
    ) {
        // Without a history, start a fresh one anchored at the current time
        val reportedInfo = container ?: ReportedInfoContainer(time, time)
        // An enabled rule saves the fresh history and runs the command on its first call; a
        // disabled rule sends it to execute.
        if (container == null && isEnabled()) {
            saveHistoryFunc(reportedInfo)
            commandFunc()
            onDone?.invoke()
        } else {
            execute(time, reportedInfo, saveHistoryFunc, resetHistoryFunc, commandFunc, onSkip, onDone)
        }
    }

    fun execute(
        time: Long,
        reportedInfo: ReportedInfoContainer,
        saveHistoryFunc: (container: ReportedInfoContainer) -> Unit,
        resetHistoryFunc: () -> Unit,
        commandFunc: () -> Unit,
        onSkip: (() -> Unit)? = null,
        onDone: (() -> Unit)? = null,
    )

    /**
     * Rules return false to route first calls through execute.
     */
    fun isEnabled(): Boolean = true
}
