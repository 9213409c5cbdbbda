/*
 * Runs a runtime permission request on behalf of a caller and hands the outcome back as its
 * activity result. onCreate reads the permissions and request code from intent extras and starts
 * the request. onRequestPermissionsResult receives the answer, and sendResult returns RESULT_OK
 * with both arrays and finishes.
 */
package com.pridalio.android.gamebase.base.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.pridalio.android.gamebase.R
import com.pridalio.android.gamebase.base.log.Logger

class SimplePermissionsActivity : Activity() {

    var requestCode = 11

    /**
     * A null array is simply left out of the result intent, so callers must handle missing extras.
     */
    private fun sendResult(permissions: Array<out String>?, grantResults: IntArray?) {
        val intent = Intent()
        permissions?.let {
            intent.putExtra(PERMISSIONS_KEY, it)
        }
        grantResults?.let {
            intent.putExtra(GRANT_RESULTS_KEY, it)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_get_permissions)

        Logger.d("SimplePermissionsActivity", "SimplePermissionsActivity.onCreate()")

        val permissions = intent.getStringArrayExtra(PERMISSIONS_KEY)
        // Falls back to 11 when the extra is absent; the stored code filters the later callback.
        requestCode = intent.getIntExtra(REQUEST_CODE_KEY, 11)

        // Without a permissions extra, the activity finishes at once with an empty RESULT_OK
        // intent.
        permissions?.let {
            requestPermissions(it, requestCode)
        } ?: sendResult(null, null)
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        Logger.d("SimplePermissionsActivity", "onRequestPermissionResult requestCode $requestCode")

        // A callback carrying any other code is ignored, and the activity stays open.
        if (requestCode == this.requestCode) {
            sendResult(permissions, grantResults)
        }
    }

    companion object {

        const val PERMISSIONS_KEY = "permissions"
        const val REQUEST_CODE_KEY = "requestCode"
        const val GRANT_RESULTS_KEY = "grantResults"
    }
}
