/*
 * Runs runtime checks on arguments, threads and the INTERNET permission. Each failed check builds
 * an exception and passes it to one shared ErrorReporter instead of throwing it here. What happens
 * next depends on that reporter and any handler installed through setErrorHandler. Every check
 * method returns normally after its report call.
 */
package com.pridalio.android.gamebase

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper

import androidx.annotation.NonNull

import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.resource.TextUtils2

import errors.ErrorReporter
import errors.ExceptionHandler

object Preconditions {

    /**
     * Shared by every check, so a handler set through setErrorHandler applies to all of them.
     */
    private val errorHandler: ErrorReporter = ErrorReporter()

    @JvmStatic
    fun checkNotNull(`object`: Any?, @NonNull message: String) {
        if (`object` == null) {
            errorHandler.report(NullPointerException("Argument '$message' cannot be null"))
        }
    }

    @JvmStatic
    fun checkNotEmptyString(`object`: String?, @NonNull message: String) {
        if (TextUtils2.isNullOrEmpty(`object`)) {
            errorHandler.report(IllegalArgumentException("Argument '$message' cannot be null or empty"))
        }
    }

    /**
     * value is non-null, so only "" is rejected here. checkNotEmptyString also rejects null.
     */
    @JvmStatic
    fun checkStringNotEmpty(@NonNull value: String, message: String) {
        if (value.isEmpty()) {
            errorHandler.report(IllegalArgumentException("Argument '$message' cannot be empty"))
        }
    }

    @JvmStatic
    fun checkNotEmpty(param: Map<*, *>, @NonNull message: String) {
        if (param.isEmpty()) {
            errorHandler.report(IllegalArgumentException("Argument '$message' cannot be empty"))
        }
    }

    @JvmStatic
    fun assertMainThread() {
        assertMainThread("This method should be called from the UI thread.")
    }

    @JvmStatic
    fun assertMainThread(@NonNull errorMessage: String) {
        // On a thread with no looper, myLooper() is null, which never equals the main looper, so
        // that thread counts as not the UI thread.
        if (!Looper.getMainLooper().equals(Looper.myLooper())) {
            errorHandler.report(IllegalStateException(errorMessage))
        }
    }

    @JvmStatic
    fun checkInternetPermission(context: Context) {
        checkInternetPermission(context, true)
    }

    @JvmStatic
    fun checkInternetPermission(context: Context, reportError: Boolean) {
        checkNotNull(context, "context")
        // Any result other than PERMISSION_DENIED is treated as granted.
        val internetPermissionGranted = context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_DENIED
        if (!internetPermissionGranted) {
            // When reportError is false, a missing permission is only logged as a warning and
            // nothing is reported.
            if (reportError) {
                errorHandler.report(IllegalStateException("No internet permissions granted for the app, please add <uses-permission android:name=\"android.permission.INTERNET\" /> to your AndroidManifest.xml."))
            } else {
                Logger.w("Validate", "No internet permissions granted for the app, please add <uses-permission android:name=\"android.permission.INTERNET\" /> to your AndroidManifest.xml.")
            }
        }
    }

    @JvmStatic
    fun setErrorHandler(handler: ExceptionHandler?) {
        // A null handler is ignored, so the reporter keeps whatever handler it had.
        if (handler != null) {
            errorHandler.setHandler(handler)
        }
    }

    @JvmStatic
    fun assertNotMainThread() {
        assertNotMainThread("This method should not be called from the UI thread.")
    }

    @JvmStatic
    fun assertNotMainThread(@NonNull errorMessage: String) {
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            errorHandler.report(IllegalStateException(errorMessage))
        }
    }
}
