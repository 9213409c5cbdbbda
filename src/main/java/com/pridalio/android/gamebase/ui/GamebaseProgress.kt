/*
 * Shows a full-screen overlay with a centered loading view on top of an activity's content, and
 * removes it again. show() and dismiss() each launch a coroutine on the main dispatcher and keep
 * its Job. Each call cancels the other's pending work, and a second call of the same kind is
 * ignored while the first is still active. progressLayout and progressView hold the current
 * overlay: show() replaces them, and dismiss() detaches and clears them. A shown overlay dismisses
 * itself after eleven seconds if nothing else removes it.
 */
package com.pridalio.android.gamebase.ui

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.children
import app.util.dpToPxInt
import app.util.hasEnoughMemory
import com.pridalio.android.gamebase.base.log.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

open class GamebaseProgress(private val logTag: String = "GamebaseProgress") {

    /**
     * Passed to hasEnoughMemory before every show(); when that check fails, the overlay is not
     * shown at all.
     */
    open val memoryThreshold: Int = 640000

    private var progressLayout: FrameLayout? = null
    private var progressView: View? = null

    private var showJob: Job? = null
    private var dismissJob: Job? = null

    private fun getLoadingDrawableId(): Int {
        return com.pridalio.android.gamebase.R.drawable.gamebase_member_webview_login_loading_animation
    }

    private fun buildLayout(
        activity: Activity,
        ignoreBackgroundClick: Boolean,
        dimBackground: Boolean
    ): FrameLayout {
        return FrameLayout(activity).apply {
            // #50000000 is ARGB: black at alpha 0x50 out of 0xFF, so the content behind stays
            // visible.
            setBackgroundColor(if (dimBackground) Color.parseColor("#50000000") else Color.TRANSPARENT)
            if (ignoreBackgroundClick) {
                // Consume every touch so the views behind the progress cannot be clicked.
                setOnTouchListener { _, _ -> true }
            }
        }
    }

    /**
     * Returning null from an override makes show() stop after the delay without attaching anything
     * or touching the current overlay.
     */
    open fun createLoadingView(activity: Activity): View? {
        return ImageView(activity).apply {
            setBackgroundResource(getLoadingDrawableId())
        }
    }

    fun show(
        activity: Activity,
        ignoreBackgroundClick: Boolean,
        dimBackground: Boolean,
        showDelay: Long
    ): Unit {
        val showJobInProgress = showJob
        if (showJobInProgress != null && showJobInProgress.isActive) {
            ProgressLogger.debug(logTag, "previous show() is not finished. return")
            return
        }

        val threshold = memoryThreshold
        if (!hasEnoughMemory(activity, threshold)) {
            ProgressLogger.warn(logTag, "skip show Progress. low memory")
            return
        }

        ProgressLogger.debug(logTag, "Cancel dismissJob")
        // Cancelling a pending dismiss keeps it from removing the overlay this call is about to
        // attach.
        dismissJob?.cancel()

        showJob = CoroutineScope(Dispatchers.Main).launch {
            ProgressLogger.debug(logTag, "show() - delay : $showDelay")
            delay(showDelay)
            ProgressLogger.debug(logTag, "show() - after delay")

            val layout = buildLayout(activity, ignoreBackgroundClick, dimBackground)
            val loadingView = createLoadingView(activity) ?: return@launch
            (progressView?.background as AnimationDrawable?)?.stop()
            progressLayout?.let { (it.parent as ViewManager?)?.removeView(it) }
            progressLayout = layout
            progressView = loadingView

            // The new layout is already stored at this point, so a later dismiss() still finds it
            // but has no parent to remove it from.
            if (activity.isFinishing) {
                ProgressLogger.debug(logTag, "activity isFinishing. return.")
                return@launch
            }
            if (layout.parent != null) {
                ProgressLogger.debug(logTag, "progressLayout already has parent. return.")
                return@launch
            }

            activity.addContentView(
                layout,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )

            // Side of the square loading view, from dpToPxInt with 35; it is centered in the
            // full-screen layout.
            val size = dpToPxInt(35, activity)
            layout.addView(
                loadingView,
                FrameLayout.LayoutParams(size, size, Gravity.CENTER)
            )
            layout.requestLayout()

            (loadingView.background as AnimationDrawable?)?.start()

            // Dismiss automatically if the progress is still shown after 11 seconds.
            delay(11_000)
            // This cancels showJob, the coroutine running this line, but the removal runs in
            // dismissJob, so it still happens.
            dismiss("by delay")
        }
    }

    /**
     * Cancelling showJob first means a show() still waiting out its delay never attaches its
     * overlay.
     */
    fun dismiss(message: String? = null): Unit {
        ProgressLogger.debug(logTag, "Cancel show()")
        showJob?.cancel()

        val dismissJobInProgress = dismissJob
        if (dismissJobInProgress != null && dismissJobInProgress.isActive) {
            ProgressLogger.debug(logTag, "previous dismiss() is not finished. return")
            return
        }

        dismissJob = CoroutineScope(Dispatchers.Main).launch {
            ProgressLogger.debug(logTag, "dismiss($message)")

            val loadingView = progressView ?: return@launch
            val layout = progressLayout ?: return@launch

            (loadingView.background as AnimationDrawable?)?.stop()
            layout.visibility = View.INVISIBLE

            if (layout.children.contains(loadingView)) {
                layout.removeView(loadingView)
            }

            (layout.parent as ViewManager?)?.removeView(layout)

            progressView = null
            progressLayout = null
        }
    }

    /**
     * Shows at once with a transparent background and without the touch-consuming listener.
     */
    fun showDefault(activity: Activity): Unit {
        show(
            activity = activity,
            ignoreBackgroundClick = false,
            dimBackground = false,
            showDelay = 0
        )
    }

    /**
     * Prefixes each message with a fixed marker so progress logs can be found under any logTag.
     */
    object ProgressLogger {
        fun debug(tag: String, message: String) {
            Logger.d(tag, "[GamebaseProgress] $message")
        }

        fun warn(tag: String, message: String) {
            Logger.w(tag, "[GamebaseProgress] $message")
        }

        fun error(tag: String, message: String) {
            Logger.e(tag, "[GamebaseProgress] $message")
        }
    }
}
