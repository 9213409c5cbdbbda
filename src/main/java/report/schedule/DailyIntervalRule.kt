/*
 * Backoff with carryOver off, so quick repeat issues skip the command.
 */
package report.schedule

internal class DailyIntervalRule(
    baseInterval: Long = DAILY_TIME_MILLS,
    maxStep: Int = 3
) : BackoffRule(carryOver = false, baseInterval = baseInterval, maxStep = maxStep)
