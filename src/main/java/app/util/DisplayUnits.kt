package app.util

import android.content.Context

/**
 * dp to whole pixels for this context's density, rounded; the receiver form reads as
 * "24.dpToPxInt(context)".
 */
fun dpToPxInt(dp: Int, context: Context): Int = dpToPx(dp, context)

@JvmName("intDpToPxInt")
fun Int.dpToPxInt(context: Context): Int = dpToPx(this, context)
