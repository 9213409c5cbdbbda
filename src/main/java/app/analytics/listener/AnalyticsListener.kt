package app.analytics.listener

/**
 * Marker of every listener that the analytics module notifies; each sub-interface names one event.
 */
interface AnalyticsListener
