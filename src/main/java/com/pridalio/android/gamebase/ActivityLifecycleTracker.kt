/*
 * Detects when the whole app moves between foreground and background by counting started
 * activities, and tells registered listeners at each change. startTracking must run with the
 * Application before the counter moves. Until then every query reports background, because the
 * count is zero. Each activity start raises the count and fires onEnterForeground on the step up
 * from zero. Each stop lowers it and fires onEnterBackground when it falls to zero or below. The
 * callbacks and the static query methods share the counter and the listener set.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.pridalio.android.gamebase.base.log.Logger

import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

object ActivityLifecycleTracker {
    private const val TAG = "ActivityLifecycleTracker"

    /**
     * compareAndSet flips this flag only once, so repeated or concurrent startTracking calls
     * register the callbacks a single time.
     */
    private val trackingStarted = AtomicBoolean(false)
    private val activityCount = AtomicInteger(0)
    /**
     * Copy-on-write: adding or removing a listener during a dispatch loop does not disturb that
     * loop. Adding an equal listener twice keeps one entry.
     */
    private val listeners = CopyOnWriteArraySet<LifecycleListener>()

    @JvmStatic
    fun startTracking(application: Application) {
        if (!trackingStarted.compareAndSet(false, true)) {
            Logger.d(TAG, "Tracking is already in progress.")
            return
        }

        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
                Logger.d(TAG, "onActivityCreated: $activity")
            }

            override fun onActivityStarted(activity: Activity) {
                Logger.d(TAG, "onActivityStarted: $activity")
                // getAndIncrement returns the old value, so only the 0 to 1 step fires. A second
                // activity starting while one is visible goes from 1 to 2 with no event.
                if (activityCount.getAndIncrement() == 0) {
                    Logger.d(TAG, "onEnterForeground")
                    listeners.forEach { it.onEnterForeground() }
                }
                Logger.d(TAG, "Activity count: ${activityCount.get()}")
            }

            override fun onActivityResumed(activity: Activity) {
                Logger.d(TAG, "onActivityResumed: $activity")
            }

            override fun onActivityPaused(activity: Activity) {
                Logger.d(TAG, "onActivityPaused: $activity")
            }

            override fun onActivityStopped(activity: Activity) {
                Logger.d(TAG, "onActivityStopped: $activity")
                if (activityCount.decrementAndGet() <= 0) {
                    // Clamps a stop that had no counted start, such as an activity started before
                    // tracking began. 0 becomes -1, is reset to 0, and background is still
                    // announced.
                    activityCount.set(0)
                    Logger.d(TAG, "onEnterBackground")
                    listeners.forEach { it.onEnterBackground() }
                }
                Logger.d(TAG, "Activity count: ${activityCount.get()}")
            }

            override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
                Logger.d(TAG, "onActivitySaveInstanceState: $activity")
            }

            override fun onActivityDestroyed(activity: Activity) {
                Logger.d(TAG, "onActivityDestroyed: $activity")
            }
        })
    }

    @JvmStatic
    fun addListener(listener: LifecycleListener) {
        listeners.add(listener)
    }

    @JvmStatic
    fun removeListener(listener: LifecycleListener) {
        listeners.remove(listener)
    }

    @JvmStatic
    fun clearListeners() {
        listeners.clear()
    }

    @JvmStatic
    fun isInBackground(): Boolean {
        // Uses <= so that a count clamped back to zero reads as background, the exact opposite of
        // isInForeground.
        return activityCount.get() <= 0
    }

    @JvmStatic
    fun isInForeground(): Boolean {
        return activityCount.get() > 0
    }

    interface LifecycleListener {
        fun onEnterForeground()
        fun onEnterBackground()
    }
}
