package media

import android.content.ContentValues
import android.content.Context
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.annotation.RequiresApi
import com.pridalio.android.gamebase.base.log.Logger
import java.io.File
import java.io.FileInputStream

/**
 * Copies a photo taken for a web page upload from the app's private Pictures folder into the
 * device gallery, so the user keeps it after the temp file is removed.
 */
object MediaStoreHelper {

    private const val TAG = "MediaStoreHelper"

    /**
     * Android 10 and later: inserts the image into MediaStore.Images (Pictures folder) and copies
     * the bytes. [authority] is the app's FileProvider authority the file was shared under; it is
     * logged with the copy. Returns false when the insert or the copy fails; a half-written entry
     * is removed.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    @JvmStatic
    fun copyToMediaStore(context: Context, file: File, authority: String): Boolean {
        if (!file.exists() || file.length() == 0L) {
            Logger.w(TAG, "Nothing to copy: ${file.name}")
            return false
        }
        val resolver = context.contentResolver
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            put(MediaStore.Images.Media.IS_PENDING, 1)
        }
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
        return try {
            resolver.openOutputStream(uri)?.use { output ->
                FileInputStream(file).use { input -> input.copyTo(output) }
            } ?: throw IllegalStateException("no output stream for $uri")
            values.clear()
            values.put(MediaStore.Images.Media.IS_PENDING, 0)
            resolver.update(uri, values, null, null)
            Logger.d(TAG, "Copied ${file.name} ($authority) to $uri")
            true
        } catch (e: Exception) {
            Logger.w(TAG, "Copy to mediaStore failed: ${e.message}")
            resolver.delete(uri, null, null)
            false
        }
    }

    /**
     * Before Android 10: the file already lies in external storage, so it is handed to the media
     * scanner, which adds it to the gallery.
     */
    @JvmStatic
    fun copyToMediaStoreLegacy(file: File, context: Context) {
        MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), arrayOf("image/jpeg"), null)
    }
}
