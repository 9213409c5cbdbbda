package com.pridalio.android.gamebase.toastlogger.data

/**
 * Supplies the user fields added to a crash log; read when the crash is reported.
 */
interface CrashListener {
    val userFields: Map<String, Any>
}
