/*
 * Answers a WebView file chooser with a photo taken by the device camera app. upload checks that a
 * camera exists and saves the chooser callback. It then either launches the capture intent at once
 * or requests CAMERA, in which case onRequestPermissionsResult continues along the same path after
 * a grant. The camera writes into a FileProvider URI for a prefixed file in the app's external
 * Pictures folder. onActivityResult hands that URI to the callback, or deletes the file if capture
 * was cancelled. The host activity must forward its results here, because the callback and the
 * pending URI and file live in fields between these calls.
 */
package com.pridalio.android.gamebase.webview.uploader

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.core.content.FileProvider
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.util.PermissionsUtil
import com.pridalio.android.gamebase.webview.WebViewActivity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import permission.PermissionRequester

class CameraCaptureUploader(

    context: Context,
    uploadListener: WebViewActivity.CancelListener,
    permissionErrorListener: WebViewActivity.FilePickedListener

) : FileUploader(context, uploadListener, permissionErrorListener) {

    /**
     * upload saves the callback so that a permission result, which arrives in a separate call, can
     * finish the same chooser. onActivityResult uses the callback passed to it instead.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    private var pendingImageUri: Uri? = null
    /**
     * The file is kept so a cancelled capture can delete it. After a successful capture it stays
     * on disk for FileUploader.onDismiss, which picks up files named with FILE_PREFIX.
     */
    private var pendingImageFile: File? = null

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        callback: ValueCallback<Array<Uri>>?
    ) {
        // Results for other request codes are ignored and leave the callback untouched.
        if (requestCode != REQ_IMAGE_CAPTURE) {
            return
        }

        // Any result other than RESULT_OK completes the chooser with null first, then removes the
        // file the camera never filled.
        if (resultCode != Activity.RESULT_OK) {
            cancelUpload(callback)
            Logger.d(TAG, "Upload cancel. remove temp file $pendingImageUri")
            pendingImageFile?.delete()
            pendingImageFile = null
            return
        }

        // A null pending URI yields a null result rather than an empty array.
        val uri: Uri? = pendingImageUri
        if (uri == null) {
            callback?.onReceiveValue(null)
        } else {
            callback?.onReceiveValue(arrayOf(uri))
        }
        // onCancel fires here after the URI is delivered too, so the listener hears about every
        // finished capture, not only cancelled ones.
        uploadListener.onCancel()
    }

    override fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode != REQ_CAMERA) {
            return
        }

        // For example, grantResults of [PERMISSION_GRANTED] proceeds to capture. An empty array,
        // as after an interrupted request, counts as denied.
        if (isPermissionGranted(grantResults)) {
            Logger.d(TAG, "onRequestPermissionResult: cameraPermissionGranted!")
            pendingImageUri = createImageUri(activity)
            if (pendingImageUri == null) {
                Logger.w(TAG, "external storage is currently not available.")
                cancelUpload(filePathCallback)
            } else {
                startCameraIntent(activity, pendingImageUri)
            }
        } else {
            // On denial, the permission name is reported, then the callback saved in upload is
            // completed with null.
            permissionErrorListener.onFilePicked(Manifest.permission.CAMERA)
            cancelUpload(filePathCallback)
        }
    }

    override fun upload(
        activity: Activity,
        filePathCallback: ValueCallback<Array<Uri>>?,
        params: WebChromeClient.FileChooserParams?
    ) {
        // Without any camera, the feature string goes through the same listener that otherwise
        // receives a permission name.
        if (!hasCamera()) {
            Logger.d(TAG, "CAMERA not exist")
            permissionErrorListener.onFilePicked(PackageManager.FEATURE_CAMERA_ANY)
            cancelUpload(filePathCallback)
            return
        }

        Logger.d(TAG, "CameraCaptureUploader.upload()")
        this.filePathCallback = filePathCallback

        if (hasCameraPermission(activity)) {
            pendingImageUri = createImageUri(activity)
            if (pendingImageUri == null) {
                Logger.w(TAG, "external storage is currently not available.")
                cancelUpload(filePathCallback)
            } else {
                startCameraIntent(activity, pendingImageUri)
            }
        } else {
            // The callback is not completed here, because onRequestPermissionsResult finishes it
            // after the user answers.
            PermissionRequester.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), REQ_CAMERA)
        }
    }

    private fun startCameraIntent(activity: Activity, imageUri: Uri?) {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // With EXTRA_OUTPUT the camera writes the full image to the URI, which is why the result's
        // data Intent is never read.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        // These flags let the camera app read and write this app's content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        activity.startActivityForResult(intent, REQ_IMAGE_CAPTURE)
    }

    private fun cancelUpload(filePathCallback: ValueCallback<Array<Uri>>?) {
        // Calling onReceiveValue with null is how a WebView file-chooser request is cancelled. It
        // lets the page open the chooser again.
        filePathCallback?.onReceiveValue(null)
        uploadListener.onCancel()
    }

    private fun isPermissionGranted(grantResults: IntArray): Boolean {
        // Only the first entry is checked, since CAMERA is the only permission requested.
        return (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
    }

    private fun createImageUri(context: Context): Uri? {
        // Locale.US keeps the timestamp digits ASCII whatever the device locale. The timestamp has
        // one-second resolution, so two captures within the same second get the same file name.
        val simpleDateFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
        val timeStamp: String = simpleDateFormat.format(Date())
        val imageFileName = "$FILE_PREFIX$timeStamp.jpg"

        // Check external media storage is mounted
        val state: String = Environment.getExternalStorageState()
        // Returns null before touching the folder. Callers treat null as storage being unavailable
        // and cancel the upload.
        if (state != Environment.MEDIA_MOUNTED) {
            return null
        }

        // getExternalFilesDir is app-specific and needs no storage permission.
        val externalFilesDir: File? =
            context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val imageFile = File(externalFilesDir, imageFileName)
        Logger.d(TAG, "create File " + imageFile.absolutePath)
        // The file is recorded before the URI is resolved so that a cancelled capture can delete
        // it.
        pendingImageFile = imageFile

        // authority is null when no FileProvider was found, and then no URI can be made.
        return if (authority == null) {
            null
        } else try {
            // getUriForFile throws IllegalArgumentException when the file lies outside the
            // provider's configured paths. That case is turned into null here.
            FileProvider.getUriForFile(context, authority, imageFile)
        } catch (e: IllegalArgumentException) {
            Logger.w(TAG, "Failed to create private image file: $e")
            null
        }
    }

    /**
     * Permission counts as held when CAMERA is not declared in the manifest at all. Android
     * requires the grant for ACTION_IMAGE_CAPTURE only when the app declares CAMERA.
     */
    private fun hasCameraPermission(context: Context): Boolean =
        !PermissionsUtil.isDeclaredInManifest(context, Manifest.permission.CAMERA) || PermissionsUtil.isGranted(context, Manifest.permission.CAMERA)

    private fun hasCamera(): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)

    companion object {
        const val TAG = "CameraCaptureUploader"
        // These two codes separate the capture result from the permission result. They must not
        // collide with other codes the host activity forwards here.
        private const val REQ_IMAGE_CAPTURE = 38602
        private const val REQ_CAMERA = 10
    }

}
