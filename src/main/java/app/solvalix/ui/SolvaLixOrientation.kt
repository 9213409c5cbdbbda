package app.solvalix.ui

import android.content.res.Configuration

/**
 * The orientation name that the image notice page reads from its "orientation" query parameter.
 */
internal fun Int.toOrientationName(): String = when (this) {
    Configuration.ORIENTATION_LANDSCAPE -> "landscape"
    Configuration.ORIENTATION_PORTRAIT -> "portrait"
    else -> "undefined"
}
