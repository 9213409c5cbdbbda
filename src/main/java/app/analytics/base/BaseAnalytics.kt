package app.analytics.base

import launching.LaunchingInfoListener

/**
 * Base of the analytics module: it follows launching info updates.
 */
abstract class BaseAnalytics : LaunchingInfoListener
