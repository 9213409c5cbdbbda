/*
 * Starts a media pick for a WebView file chooser and hands the picked URIs back to it. upload()
 * stores the callback, builds the chooser intent from the params with the accepted MIME types
 * attached, and starts it, or a document-open intent when the photo picker is unavailable. Both
 * are started with request code 38601. onActivityResult only handles that code and must follow
 * upload(). It gives the callback the resolved URIs, or null when the result is not OK or has no
 * intent, and then tells the upload listener. Permission results are ignored.
 */
package com.pridalio.android.gamebase.webview.uploader

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.webview.WebViewActivity
import photopicker.PhotoPicker
import webview.ChooserUtils

class MediaUploader(
    context: Context,
    uploadListener: WebViewActivity.CancelListener,
    permissionErrorListener: WebViewActivity.FilePickedListener,
) : FileUploader(context, uploadListener, permissionErrorListener) {

    /**
     * Set on each upload() call and replaced by the next one.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Kept after upload() so createDocumentIntent() can read back the MIME types that were put on
     * it.
     */
    private var launchIntent: Intent? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?, callback: ValueCallback<Array<Uri>>?) {
        // Results for any other request code are ignored, so results the activity gets from other
        // launches pass through untouched.
        if (requestCode != 38601) return

        // A cancelled pick or an empty result delivers null to the callback instead of a URI
        // array.
        if (resultCode != Activity.RESULT_OK || intent == null) {
            cancelUpload(callback)
            return
        }
        // The clip data, the result code and the intent are all passed on, so resolveUris can work
        // from the clip data or from the intent itself.
        val uris = ChooserUtils.resolveUris(intent.clipData, resultCode, intent)
        callback?.onReceiveValue(uris)
        uploadListener.onCancel()
    }

    override fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    }

    private fun cancelUpload(callback: ValueCallback<Array<Uri>>?) {
        callback?.onReceiveValue(null)
        uploadListener.onCancel()
    }

    override fun upload(activity: Activity, callback: ValueCallback<Array<Uri>>?, params: WebChromeClient.FileChooserParams?) {
        Logger.d(TAG, "MediaUploader.upload()")
        filePathCallback = callback
        launchIntent = params?.createIntent()
        // Apply the accepted MIME types to the chooser intent
        val acceptTypes = ChooserUtils.acceptedTypes(params).toTypedArray()

        // An empty accept list leaves the extra unset, and createDocumentIntent() then keeps the
        // unrestricted wildcard type.
        if (acceptTypes.isNotEmpty()) {
            launchIntent?.putExtra(Intent.EXTRA_MIME_TYPES, acceptTypes)
        }

        if (PhotoPicker.instance.isAvailable(activity)) {
            Logger.i(TAG, "photoPicker is available.")
            activity.startActivityForResult(launchIntent, 38601)
        } else {
            Logger.i(TAG, "photoPicker not available.")
            activity.startActivityForResult(createDocumentIntent(), 38601)
        }
    }

    private fun createDocumentIntent(): Intent {
        val mimeTypes = launchIntent?.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)

        return Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "*/*"
            if (mimeTypes != null && mimeTypes.isNotEmpty()) {
                putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
            }
        }
    }

    companion object {
        const val TAG: String = "MediaUploader"
    }

}
