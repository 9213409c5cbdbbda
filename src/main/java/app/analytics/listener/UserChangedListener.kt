package app.analytics.listener

/**
 * Told when another user signs in, so the level known for the previous user no longer holds.
 */
interface UserChangedListener : AnalyticsListener {
    fun resetUserLevel(additionalMessage: String?)
}
