package com.pridalio.android.gamebase.ban

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import com.pridalio.android.gamebase.auth.data.BanInfo
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.log.Logger
import java.text.DateFormat
import java.util.Date

/**
 * Shows the ban dialog after a login ended with a ban (error code 7) and runs the waiting callback
 * once the dialog is closed.
 */
class BanInfoHandler {
    private var dialog: Dialog? = null
    private var onFinished: (() -> Unit)? = null

    /**
     * onFinished runs exactly once, when the user closes the dialog (or when it cannot be shown).
     */
    fun showDialog(activity: Activity, banInfo: BanInfo, onFinished: () -> Unit) {
        Logger.d(TAG, "showDialog()")
        dialog?.setOnDismissListener(null)
        dialog?.dismiss()
        finish()
        this.onFinished = onFinished
        activity.runOnUiThread {
            if (activity.isFinishing) {
                finish()
                return@runOnUiThread
            }
            dialog = AlertDialog.Builder(activity)
                .setMessage(banMessage(banInfo))
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok) { d, _ -> d.dismiss() }
                .setOnDismissListener { finish() }
                .show()
        }
    }

    /**
     * An activity result that arrives while the dialog is open means the activity has gone on
     * without it: the dialog is closed and the waiting callback runs.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        dialog?.let {
            Logger.v(TAG, "onActivityResult($requestCode, $resultCode) while the ban dialog is open")
            it.dismiss()
        }
    }

    /**
     * The banned-member text, then the ban's reason, its period (open-ended without an end date)
     * and the support contact, each line only when the ban info carries it.
     */
    private fun banMessage(banInfo: BanInfo): String {
        val format = DateFormat.getDateTimeInstance()
        val period = if (banInfo.beginDate <= 0) null else format.format(Date(banInfo.beginDate)) + " ~ " +
            if (banInfo.endDate > 0) format.format(Date(banInfo.endDate)) else ""
        return listOf(GamebaseError.newErrorMessage(BANNED_MEMBER), banInfo.message, period, banInfo.csInfo, banInfo.csUrl)
            .filterNot { it.isNullOrEmpty() }
            .joinToString("\n")
    }

    private fun finish() {
        dialog = null
        val callback = onFinished
        onFinished = null
        callback?.invoke()
    }

    companion object {
        private const val TAG = "BanInfoHandler"
        private const val BANNED_MEMBER = 7
    }
}
