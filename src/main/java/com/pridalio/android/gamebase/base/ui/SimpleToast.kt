package com.pridalio.android.gamebase.base.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

/**
 * Shows a toast from any thread (it is posted to the main thread when needed).
 */
object SimpleToast {
    @JvmStatic
    fun showToast(context: Context, text: CharSequence?, duration: Int) {
        val show = Runnable { Toast.makeText(context, text, duration).show() }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run()
        } else {
            Handler(Looper.getMainLooper()).post(show)
        }
    }
}
