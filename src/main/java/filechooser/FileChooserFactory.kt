package filechooser

import android.app.Activity
import android.webkit.WebChromeClient
import com.pridalio.android.gamebase.webview.WebViewActivity
import com.pridalio.android.gamebase.webview.uploader.CameraCaptureUploader
import com.pridalio.android.gamebase.webview.uploader.FileUploader
import com.pridalio.android.gamebase.webview.uploader.MediaUploader

/**
 * Picks the uploader for a web page's file chooser: the camera when the page asks for a capture
 * (capture attribute) of images, the photo or document picker otherwise.
 */
object FileChooserFactory {
    fun create(
        activity: Activity,
        params: WebChromeClient.FileChooserParams?,
        cancelListener: WebViewActivity.CancelListener,
        permissionErrorListener: WebViewActivity.FilePickedListener
    ): FileUploader {
        val capture = params?.isCaptureEnabled == true
        val acceptsImages = params?.acceptTypes?.let { types ->
            types.all { it.isBlank() } || types.any { it.trim().startsWith("image/") }
        } ?: true
        return if (capture && acceptsImages) {
            CameraCaptureUploader(activity, cancelListener, permissionErrorListener)
        } else {
            MediaUploader(activity, cancelListener, permissionErrorListener)
        }
    }
}
