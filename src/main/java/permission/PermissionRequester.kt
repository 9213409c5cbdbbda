package permission

import android.app.Activity
import android.content.Intent
import com.pridalio.android.gamebase.base.activity.SimplePermissionsActivity

/**
 * Asks for runtime permissions through SimplePermissionsActivity, so the answer comes back to the
 * calling activity's onActivityResult under [requestCode], with the "permissions" and
 * "grantResults" extras.
 */
object PermissionRequester {
    @JvmStatic
    fun requestPermissions(activity: Activity, permissions: Array<String>, requestCode: Int) {
        val intent = Intent(activity, SimplePermissionsActivity::class.java)
        intent.putExtra(SimplePermissionsActivity.PERMISSIONS_KEY, permissions)
        intent.putExtra(SimplePermissionsActivity.REQUEST_CODE_KEY, requestCode)
        activity.startActivityForResult(intent, requestCode)
    }
}
