package app.util

import android.os.Build
import android.view.WindowManager
import androidx.annotation.RequiresApi

/**
 * Window settings that exist only on newer APIs, set through one place.
 */
object DisplayCutoutSetter {
    // Sets how the window is laid out around a display cutout (API 28 and later).
    @RequiresApi(Build.VERSION_CODES.P)
    @JvmStatic
    fun setLayoutInDisplayCutoutMode(attributes: WindowManager.LayoutParams, mode: Int) {
        attributes.layoutInDisplayCutoutMode = mode
    }
}
