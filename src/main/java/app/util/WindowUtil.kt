/*
 * Collects window helpers: dp and pixel conversion, screen and decor view sizes, direction-aware
 * padding, display cutout checks and settings, and hiding system bars. Each helper reads live
 * state from the Context, Activity, View or Window passed in and keeps no state of its own.
 * enableImmersiveMode combines the layout flag with the version-specific bar hiding defined above
 * it.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import androidx.annotation.RequiresApi
import kotlin.math.roundToInt

private fun dpToPxFloat(dp: Float, context: Context): Float {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp,
        context.resources.displayMetrics
    )
}

/**
 * Example: 10 dp at density 3.0 gives 30 px, rounded to the nearest int.
 */
fun dpToPx(dp: Float, context: Context): Int {
    return dpToPxFloat(dp, context).roundToInt()
}

fun dpToPx(dp: Int, context: Context): Int {
    return dpToPx(dp.toFloat(), context)
}

private fun pxToDpFloat(px: Float, context: Context): Float {
    // Divides by densityDpi over the 160 dpi baseline; at 480 dpi, 300 px gives 100 dp.
    return px / (context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
}

fun pxToDp(px: Float, context: Context): Int {
    return pxToDpFloat(px, context).roundToInt()
}

fun pxToDp(px: Int, context: Context): Int {
    return pxToDp(px.toFloat(), context)
}

private fun getStatusBarHeight(context: Context): Int {
    // getIdentifier returns 0 when the framework has no such dimen, so the height is then taken as
    // 0.
    val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (resourceId > 0) {
        context.resources.getDimensionPixelSize(resourceId)
    } else {
        0
    }
}

fun getScreenSize(activity: Activity): Point {
    val width: Int
    val height: Int

    val windowManager = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    // From API 30, the system bar and cutout insets are subtracted whether or not the bars are
    // showing, so the result does not change when they are hidden.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val windowMetrics = windowManager.currentWindowMetrics
        val insetsIgnoreVisibility = windowMetrics.windowInsets.getInsetsIgnoringVisibility(
            WindowInsets.Type.systemBars() or WindowInsets.Type.displayCutout()
        )
        width = windowMetrics.bounds.width() - insetsIgnoreVisibility.left - insetsIgnoreVisibility.right
        height = windowMetrics.bounds.height() - insetsIgnoreVisibility.bottom - insetsIgnoreVisibility.top
    } else {
        val displayMetrics = DisplayMetrics()

        @Suppress("DEPRECATION")
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        width = displayMetrics.widthPixels
        // Older versions subtract only the status bar height from the display metrics.
        height = displayMetrics.heightPixels - getStatusBarHeight(activity)
    }

    return Point(width, height)
}

fun getDecorViewSize(activity: Activity): Point {
    // Both are 0 until the decor view has been laid out.
    return Point(
        activity.window.decorView.width,
        activity.window.decorView.height
    )
}

fun applyPaddingRtl(
    view: View,
    start: Int,
    top: Int,
    end: Int,
    bottom: Int
) {
    // Example: start 8 and end 16 in RTL set left padding 16 and right padding 8.
    val isRtl = view.layoutDirection == View.LAYOUT_DIRECTION_RTL
    view.setPadding(
        if (isRtl) end else start,
        top,
        if (isRtl) start else end,
        bottom
    )
}

fun View.isOverlappingDisplayCutout(insets: WindowInsets?): Boolean {
    if (insets == null || insets.displayCutout == null) return false

    // Compares the view's on-screen visible rectangle with each cutout bounding rectangle and
    // returns true at the first intersection.
    val viewRect = Rect().also { getGlobalVisibleRect(it) }
    insets.displayCutout?.boundingRects?.forEach { cutoutRect ->
        if (Rect.intersects(cutoutRect, viewRect)) {
            return true
        }
    }
    return false
}

fun setCutoutMode(window: Window?) {
    if (window == null) {
        return
    }

    val osVersion = Build.VERSION.SDK_INT
    // API 30 up to 34 uses ALWAYS, API 28 and 29 use SHORT_EDGES, and any other version leaves the
    // mode unchanged.
    when {
        Build.VERSION_CODES.R <= osVersion && osVersion < 35 -> {
            DisplayCutoutSetter.setLayoutInDisplayCutoutMode(window.attributes, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS)
        }
        Build.VERSION_CODES.P <= osVersion && osVersion < Build.VERSION_CODES.R -> {
            DisplayCutoutSetter.setLayoutInDisplayCutoutMode(window.attributes, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES)
        }
    }
}

@Suppress("DEPRECATION")
fun hideSystemUiLegacy(activityWindow: Window?) {
    if (activityWindow == null) {
        return
    }
    activityWindow.decorView.systemUiVisibility = (
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            )
}

@RequiresApi(Build.VERSION_CODES.R)
fun hideSystemBarsR(activityWindow: Window?) {
    // Only the navigation bars are hidden; a swipe shows them transiently.
    activityWindow?.insetsController?.hide(WindowInsets.Type.navigationBars())
    activityWindow?.insetsController?.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
}

fun enableImmersiveMode(activityWindow: Window?) {
    if (activityWindow == null) {
        return
    }

    // The window may extend beyond the screen bounds before the bars are hidden.
    activityWindow.setFlags(
        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
    )

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        hideSystemBarsR(activityWindow)
    } else {
        hideSystemUiLegacy(activityWindow)
    }
}
