/*
 * Base class for uploaders that answer a WebView file chooser through a host activity. Subclasses
 * implement upload, plus the activity-result and permission-result hooks that the activity
 * forwards to them. The app's FileProvider authority is resolved once at construction and shared
 * with subclasses. onDismiss moves leftover prefixed images from the app's external Pictures
 * folder into MediaStore on a background dispatcher.
 */
package com.pridalio.android.gamebase.webview.uploader

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.core.content.FileProvider
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.resource.CoroutineLauncher
import com.pridalio.android.gamebase.webview.WebViewActivity
import app.util.getProviderInfoCompat
import java.io.File
import kotlinx.coroutines.Dispatchers
import media.MediaStoreHelper

abstract class FileUploader(

    val context: Context,
    val uploadListener: WebViewActivity.CancelListener,
    val permissionErrorListener: WebViewActivity.FilePickedListener

) {
    /**
     * This is resolved during base construction, before any subclass fields exist. It is null when
     * no androidx FileProvider is declared, and URI work is then skipped.
     */
    val authority: String? = resolveAuthority(context)

    /**
     * Returns immediately. The scan runs on Dispatchers.IO through CoroutineLauncher, using the
     * context passed in rather than the field.
     */
    fun onDismiss(context: Context) {
        Logger.d(TAG, "onDismiss()")
        CoroutineLauncher.launchOn(Dispatchers.IO) {
            val state: String = Environment.getExternalStorageState()
            if (state != Environment.MEDIA_MOUNTED) {
                Logger.w(TAG, "Media not mounted, can not access to External storage.")
                return@launchOn
            }

            val dirPathObj: File? = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            val files = dirPathObj?.listFiles()
            if (files != null) {
                // Only files starting with FILE_PREFIX are handled, matching the names
                // CameraCaptureUploader creates. Other files in the folder are left alone.
                for (f: File in files.filter { it.name.startsWith(FILE_PREFIX) }) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (authority == null) {
                            Logger.w(TAG, "FileProvider authority is null. Skip copy to mediaStore.")
                            continue
                        }
                        // The temp file is deleted only after a successful copy, so a failed copy
                        // is retried on the next dismiss.
                        if (MediaStoreHelper.copyToMediaStore(context, f, authority)) {
                            Logger.d(TAG, "Copy to mediaStore success. remove temp file ${f.name}")
                            f.delete()
                        }
                    }
                    else {
                        // Before Android Q the copy uses the legacy path, and the file is not
                        // deleted here.
                        MediaStoreHelper.copyToMediaStoreLegacy(f, context)
                    }
                }
            }
        }
    }

    private fun resolveAuthority(context: Context): String? {
        // The lookup matches only androidx FileProvider itself registered under this package.
        val component = ComponentName(context, FileProvider::class.java)
        return try {
            val providerInfo = context.packageManager.getProviderInfoCompat(
                component,
                PackageManager.GET_META_DATA
            )
            providerInfo.authority
        } catch (e: PackageManager.NameNotFoundException) {
            Logger.e(TAG,"FileProvider not found in AndroidManifest.xml")
            null
        }
    }

    /**
     * Host activities forward every result here. Each implementation must ignore request codes it
     * did not issue.
     */
    abstract fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        callback: ValueCallback<Array<Uri>>?
    )

    abstract fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    )

    abstract fun upload(
        activity: Activity,
        filePathCallback: ValueCallback<Array<Uri>>?,
        params: WebChromeClient.FileChooserParams?
    )

    companion object {

        const val TAG: String = "FileUploader"

        // This prefix links the files created by camera capture to the cleanup done in onDismiss.
        const val FILE_PREFIX: String = "img_gamebase_"
    }

}
