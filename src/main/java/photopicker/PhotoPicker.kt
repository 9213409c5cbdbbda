package photopicker

import android.content.Context
import android.os.Build
import android.os.ext.SdkExtensions
import android.provider.MediaStore

/**
 * Tells whether the system photo picker (MediaStore.ACTION_PICK_IMAGES) can serve a file chooser:
 * Android 13 and later, or Android 11 and 12 with the R extension 2 that back-ports it, and an
 * activity that answers the action.
 */
class PhotoPicker private constructor() {

    fun isAvailable(context: Context): Boolean {
        val supported = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> true
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ->
                SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 2
            else -> false
        }
        if (!supported) return false
        val intent = android.content.Intent(MediaStore.ACTION_PICK_IMAGES)
        return intent.resolveActivity(context.packageManager) != null
    }

    companion object {
        @JvmStatic
        val instance: PhotoPicker = PhotoPicker()
    }
}
