package report.schedule

// Intervals of the report rules, in milliseconds.
internal const val HOURLY_TIME_MILLS: Long = 60L * 60L * 1000L
internal const val DAILY_TIME_MILLS: Long = 24L * HOURLY_TIME_MILLS
