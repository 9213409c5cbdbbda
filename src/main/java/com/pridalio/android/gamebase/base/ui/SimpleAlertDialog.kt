/*
 * Two short overloads fill in the GamebaseTheme_Dialog style and pass no cancel listener, then
 * hand over to the full overload, which does all the work. The full overload defers every step to
 * the activity's UI thread, so callers on any thread get the same behaviour. Which buttons, texts
 * and listeners appear depends only on the arguments that are not null.
 */
package com.pridalio.android.gamebase.base.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import com.pridalio.android.gamebase.R
import com.pridalio.android.gamebase.base.log.Logger

/**
 * Shows a plain alert dialog with one or two buttons on the UI thread of [activity]. Nothing is
 * shown when the activity is already finishing or destroyed.
 */
object SimpleAlertDialog {

    private const val TAG = "SimpleAlertDialog"

    /**
     * One-button form: no negative button and no cancel listener.
     */
    @JvmStatic
    fun show(
        activity: Activity,
        title: String?,
        message: String?,
        positiveButtonText: String?,
        positiveListener: DialogInterface.OnClickListener?,
        cancelable: Boolean
    ) {
        show(activity, R.style.GamebaseTheme_Dialog, title, message, positiveButtonText, positiveListener, null, null, null, cancelable)
    }

    /**
     * Two-button form: still no cancel listener, so a cancel by back or outside touch calls no
     * listener.
     */
    @JvmStatic
    fun show(
        activity: Activity,
        title: String?,
        message: String?,
        positiveButtonText: String?,
        positiveListener: DialogInterface.OnClickListener?,
        negativeButtonText: String?,
        negativeListener: DialogInterface.OnClickListener?,
        cancelable: Boolean
    ) {
        show(activity, R.style.GamebaseTheme_Dialog, title, message, positiveButtonText, positiveListener, negativeButtonText, negativeListener, null, cancelable)
    }

    /**
     * A button is added only when its text is not null; a null listener just closes the dialog.
     */
    @JvmStatic
    fun show(
        activity: Activity,
        themeResId: Int,
        title: String?,
        message: String?,
        positiveButtonText: String?,
        positiveListener: DialogInterface.OnClickListener?,
        negativeButtonText: String?,
        negativeListener: DialogInterface.OnClickListener?,
        cancelListener: DialogInterface.OnCancelListener?,
        cancelable: Boolean
    ) {
        // Building and showing a dialog must happen on the UI thread. runOnUiThread runs the block
        // at once when already on that thread and posts it otherwise.
        activity.runOnUiThread {
            // The check sits inside the block because the activity can start finishing between the
            // call and the moment the posted block runs. A dialog shown on such an activity would
            // have no valid window.
            if (activity.isFinishing || activity.isDestroyed) {
                Logger.w(TAG, "Activity is finishing. The dialog($title) is not shown.")
                return@runOnUiThread
            }
            val builder = AlertDialog.Builder(activity, themeResId)
                .setCancelable(cancelable)
            if (title != null) builder.setTitle(title)
            if (message != null) builder.setMessage(message)
            if (positiveButtonText != null) builder.setPositiveButton(positiveButtonText, positiveListener)
            if (negativeButtonText != null) builder.setNegativeButton(negativeButtonText, negativeListener)
            // Called only when the dialog is cancelled (back or outside touch), not when a button
            // closes it.
            if (cancelListener != null) builder.setOnCancelListener(cancelListener)
            builder.show()
        }
    }
}
