/*
 * Helpers for an Android WebView that turn WebViewClient error codes and render-process-gone
 * events into text or maps, show a localized dialog when a permission is refused, and tint the
 * WebView's parent FrameLayout to match the page body's background. The background path runs
 * loadElementBackground, which fills JS_GET_ELEMENT_BACKGROUND with a fallback colour from
 * toRgbaString and evaluates it. The script's result then goes through applyBackgroundColor to
 * parseColor, and a not-found or unparseable colour falls back to initColor.
 */
@file:JvmName("WebViewUtil")

package app.webview

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Color
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebView
import android.webkit.WebViewClient.ERROR_AUTHENTICATION
import android.webkit.WebViewClient.ERROR_BAD_URL
import android.webkit.WebViewClient.ERROR_CONNECT
import android.webkit.WebViewClient.ERROR_FAILED_SSL_HANDSHAKE
import android.webkit.WebViewClient.ERROR_FILE
import android.webkit.WebViewClient.ERROR_FILE_NOT_FOUND
import android.webkit.WebViewClient.ERROR_HOST_LOOKUP
import android.webkit.WebViewClient.ERROR_IO
import android.webkit.WebViewClient.ERROR_PROXY_AUTHENTICATION
import android.webkit.WebViewClient.ERROR_REDIRECT_LOOP
import android.webkit.WebViewClient.ERROR_TIMEOUT
import android.webkit.WebViewClient.ERROR_TOO_MANY_REQUESTS
import android.webkit.WebViewClient.ERROR_UNKNOWN
import android.webkit.WebViewClient.ERROR_UNSAFE_RESOURCE
import android.webkit.WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME
import android.webkit.WebViewClient.ERROR_UNSUPPORTED_SCHEME
import android.widget.FrameLayout
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.R
import com.pridalio.android.gamebase.base.log.Logger
import org.json.JSONObject
import java.util.Locale

fun getErrorDescription(errorCode: Int, props: String?): String {

    // Each known code maps to a name and description pair, and any other value gets
    // ERROR_NOT_DEFINED.
    val errorInfo = when (errorCode) {
        ERROR_UNKNOWN -> "ERROR_UNKNOWN" to "Generic error"
        ERROR_HOST_LOOKUP -> "ERROR_HOST_LOOKUP" to "Server or proxy hostname lookup failed"
        ERROR_UNSUPPORTED_AUTH_SCHEME -> "ERROR_UNSUPPORTED_AUTH_SCHEME" to "Unsupported authentication scheme (not basic or digest)"
        ERROR_AUTHENTICATION -> "ERROR_AUTHENTICATION" to "User authentication failed on server"
        ERROR_PROXY_AUTHENTICATION -> "ERROR_PROXY_AUTHENTICATION" to "User authentication failed on proxy"
        ERROR_CONNECT -> "ERROR_CONNECT" to "Failed to connect to the server"
        ERROR_IO -> "ERROR_IO" to "Failed to read or write to the server"
        ERROR_TIMEOUT -> "ERROR_TIMEOUT" to "Connection timed out"
        ERROR_REDIRECT_LOOP -> "ERROR_REDIRECT_LOOP" to "Too many redirects"
        ERROR_UNSUPPORTED_SCHEME -> "ERROR_UNSUPPORTED_SCHEME" to "Unsupported URI scheme"
        ERROR_FAILED_SSL_HANDSHAKE -> "ERROR_FAILED_SSL_HANDSHAKE" to "Failed to perform SSL handshake"
        ERROR_BAD_URL -> "ERROR_BAD_URL" to "Malformed URL"
        ERROR_FILE -> "ERROR_FILE" to "Generic file error"
        ERROR_FILE_NOT_FOUND -> "ERROR_FILE_NOT_FOUND" to "File not found"
        ERROR_TOO_MANY_REQUESTS -> "ERROR_TOO_MANY_REQUESTS" to "Too many requests during this load"
        ERROR_UNSAFE_RESOURCE -> "ERROR_UNSAFE_RESOURCE" to "Resource load was canceled by Safe Browsing"
        else -> "ERROR_NOT_DEFINED" to "Not defined in WebViewClient.java"
    }

    // For example, ERROR_HOST_LOOKUP (-2) with props "x" gives "ERROR_HOST_LOOKUP(-2) : Server or
    // proxy hostname lookup failed(x)", and a null props prints as "null".
    return "${errorInfo.first}($errorCode) : ${errorInfo.second}($props)"
}

fun getRenderProcessGoneDetails(webView: WebView?, detail: RenderProcessGoneDetail): Map<String, Any?>? {
    // A null WebView yields null instead of an empty map.
    if (webView == null) return null
    val webViewPackage = WebView.getCurrentWebViewPackage()
    // If no WebView package is reported, both packageName and versionName become empty strings.
    val packageName = webViewPackage?.packageName ?: ""
    val versionName = webViewPackage?.versionName ?: ""
    // didCrash() false means the process did not crash itself, which the cause text reports as a
    // kill by the system.
    val cause = if (detail.didCrash()) "render process crashed" else "killed by system (most likely low memory)"

    return hashMapOf(
        "packageName" to packageName,
        "versionName" to versionName,
        "cause" to cause
    )
}

fun showPermissionDeniedDialog(activity: Activity, permission: String?) {
    // "android.hardware.camera.any" is checked like a permission name, and any unmatched or null
    // value, including other permissions, gets the general message key.
    val messageResourceId = when (permission) {
        "android.hardware.camera.any" -> "gamebase_base_webview_no_camera"
        android.Manifest.permission.CAMERA -> "gamebase_base_webview_cs_camera_upload_no_authorization"
        android.Manifest.permission.READ_EXTERNAL_STORAGE -> "gamebase_base_webview_cs_photo_upload_no_authorization"
        else -> "gamebase_base_webview_no_general_permission"
    }

    // The keys are resolved through the Gamebase language settings, so the text follows the SDK
    // language rather than Android resources.
    val message = GamebaseSystemInfo.getInstance().gamebaseLanguage.getLocalizedStringValue(messageResourceId)
    val okButtonText = GamebaseSystemInfo.getInstance().gamebaseLanguage.getLocalizedStringValue("common_ok_button")

    AlertDialog.Builder(activity, R.style.GamebaseTheme_Dialog)
        .setMessage(message)
        .setPositiveButton(okButtonText, ::dismissDialog)
        .show()
}

private fun dismissDialog(dialogInterface: DialogInterface, i: Int) {
    dialogInterface.dismiss()
}

fun loadElementBackground(webView: WebView, webViewParent: FrameLayout, initColor: Int = Color.WHITE) {
    val defaultColor = initColor.toRgbaString()
    // 0 fills the script's successCode and -1 its failCode, and that same -1, held in color, is
    // later passed as the status that parseColor treats as failure.
    val status = 0
    val color = -1
    // Locale.ROOT keeps the digits and the decimal point ASCII inside the generated JavaScript.
    val js = String.format(Locale.ROOT, JS_GET_ELEMENT_BACKGROUND, defaultColor, status, color)
    webView.evaluateJavascript(js) { colorString ->
        applyBackgroundColor(color, initColor, webViewParent, colorString)
    }
}

private fun applyBackgroundColor(status: Int, initColor: Int, webViewParent: FrameLayout, colorString: String?) {
    // A null script result leaves the parent's background unchanged.
    colorString?.let {
        // Quotes around a braced object are stripped so JSONObject can parse it.
        val color = parseColor(it.replace("\"{", "{").replace("}\"", "}"), status)
        webViewParent.setBackgroundColor(color ?: initColor)
    }
}

private fun parseColor(colorString: String?, status: Int): Int? {
    if (colorString == null) return null
    Logger.d("WebViewUtil", "colorString: $colorString")

    val json = JSONObject(colorString)
    // A status equal to the fail code means the body was missing or the style lookup threw, so the
    // caller uses initColor.
    if (json.getInt("status") == status) {
        Logger.w("WebViewUtil", "background element not found")
        return null
    }
    return try {
        // For example, "rgba(255, 255, 255, 1.00)" becomes the parts "255", " 255", " 255", "
        // 1.00".
        val tempColor = json.getString("color")
            .replace("rgba(", "")
            .replace("rgb(", "")
            .replace(")", "")
            .split(",".toRegex()).let { color ->
                (color.dropLastWhile { it.isEmpty() })
            }.toTypedArray()
        // Only the first three parts are read, so alpha is ignored, and fewer than three parts
        // throws and is caught, returning null.
        val r = tempColor[0].trim { it <= ' ' }.toInt()
        val g = tempColor[1].trim { it <= ' ' }.toInt()
        val b = tempColor[2].trim { it <= ' ' }.toInt()
        Logger.d("WebViewUtil", "Color.rgb($r, $g, $b)")

        Color.rgb(r, g, b)
    } catch (ex: Exception) {
        Logger.d("WebViewUtil", ex.toString())
        null
    }
}

private fun Int.toRgbaString(): String {
    // For example, alpha 0x80 gives 128 / 255 ≈ 0.502, printed as 0.50.
    val a = (this shr 24 and 0xff) / ALPHA_DIVISOR // 0.0 ~ 1.0
    val r = this shr 16 and 0xff
    val g = this shr 8 and 0xff
    val b = this and 0xff
    // Locale.ROOT keeps the decimal point a '.', as CSS rgba() needs.
    return String.format(Locale.ROOT, "rgba(%d, %d, %d, %.2f)", r, g, b, a)
}

/**
 * The script returns an object with status and color, and a transparent or fully clear body
 * background is replaced by defaultColor. The codes are inserted inside quotes, so status comes
 * back as a string such as "0".
 */
const val JS_GET_ELEMENT_BACKGROUND = "function getElementBackground(elementSelector, defaultColor, successCode, failCode) {" +
        "   var element = document.querySelector(elementSelector);" +
        "   if (!element) {" +
        "       return {status: failCode, color: null};" +
        "   }" +
        "   try {" +
        "       var backgroundColor = window.getComputedStyle(element).getPropertyValue('background-color');" +
        "       if (backgroundColor === 'transparent' || backgroundColor === 'undefined' || backgroundColor === 'rgba(0, 0, 0, 0)') {" +
        "           return {status: successCode, color: defaultColor };" +
        "       } else {" +
        "           return {status: successCode, color: backgroundColor };" +
        "       }" +
        "   } catch (error) {" +
        "       return {status: failCode, color: null};" +
        "   }" +
        "}" +
        "getElementBackground('body', '%s', '%d', '%d');"

/**
 * Dividing by a float makes the alpha a fraction instead of an integer quotient.
 */
const val ALPHA_DIVISOR = 255f
