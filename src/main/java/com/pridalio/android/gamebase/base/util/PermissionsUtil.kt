package com.pridalio.android.gamebase.base.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.activity.GetPermissionsActivity
import com.pridalio.android.gamebase.base.log.Logger

/**
 * Runtime permissions: checks, and a request that GetPermissionsActivity carries out and reports
 * back through deliverResult().
 */
object PermissionsUtil {
    private const val TAG = "PermissionsUtil"
    private const val DOMAIN = "com.pridalio.android.gamebase.base.util.PermissionsUtil"

    enum class RequestResultType {
        SUCCESS,
        FAIL,
        DESTROY
    }

    interface PermissionCallback {
        fun onPermissionGranted()

        fun onPermissionError(e: GamebaseException?)
    }

    /**
     * The callback of the request GetPermissionsActivity is working on; one request at a time.
     */
    private var pendingCallback: PermissionCallback? = null

    @JvmStatic
    fun isGranted(context: Context, permission: String): Boolean =
        context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    @JvmStatic
    fun isDeclaredInManifest(context: Context, permission: String): Boolean {
        return try {
            @Suppress("DEPRECATION")
            val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
            info.requestedPermissions?.contains(permission) == true
        } catch (e: Exception) {
            Logger.w(TAG, "Cannot read the manifest permissions : ${e.message}")
            false
        }
    }

    /**
     * Calls onPermissionGranted at once when everything is granted already; else asks the user
     * through GetPermissionsActivity. A refusal, a failure or a destroyed request gives
     * onPermissionError with code 5 (USER_PERMISSION).
     */
    @JvmStatic
    fun requestPermissions(activity: Activity, permissions: List<String>, callback: PermissionCallback) {
        val missing = permissions.filterNot { isGranted(activity, it) }
        if (missing.isEmpty()) {
            callback.onPermissionGranted()
            return
        }
        synchronized(this) {
            if (pendingCallback != null) {
                callback.onPermissionError(
                    GamebaseError.newErrorWithAppendMessage(DOMAIN, 9, "Another permission request is in progress.")
                )
                return
            }
            pendingCallback = callback
        }
        try {
            val intent = Intent(activity, GetPermissionsActivity::class.java)
            intent.putStringArrayListExtra("permissions", ArrayList(missing))
            activity.startActivity(intent)
        } catch (e: Exception) {
            deliverResult(RequestResultType.FAIL, e)
        }
    }

    /**
     * The result of the request GetPermissionsActivity ran; passed to the waiting callback once.
     */
    @JvmStatic
    fun deliverResult(resultType: RequestResultType, exception: Exception?) {
        val callback = synchronized(this) {
            val current = pendingCallback
            pendingCallback = null
            current
        } ?: return
        Logger.d(TAG, "Permission request finished : $resultType")
        if (resultType == RequestResultType.SUCCESS) {
            callback.onPermissionGranted()
        } else {
            callback.onPermissionError(GamebaseError.newError(DOMAIN, GamebaseError.USER_PERMISSION, exception))
        }
    }
}
