package u2

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

/**
 * Asks the user to install or update the store's service app by opening its page in the device's
 * market app.
 */
object InstallRequester {
    private const val STORE_SERVICE_PAGE = "market://search?q=ONE%20store"

    @JvmStatic
    fun request(activity: Activity, listener: (InstallResult) -> Unit) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(STORE_SERVICE_PAGE))
        val result = try {
            activity.startActivity(intent)
            InstallResult(InstallResult.RESULT_OK)
        } catch (e: ActivityNotFoundException) {
            InstallResult(InstallResult.RESULT_NOT_AVAILABLE)
        }
        listener(result)
    }
}
