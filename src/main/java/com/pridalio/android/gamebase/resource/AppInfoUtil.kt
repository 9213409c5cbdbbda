package com.pridalio.android.gamebase.resource

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.telephony.TelephonyManager

object AppInfoUtil {
    // MCC + MNC of the network operator, or null without telephony.
    @JvmStatic
    fun getCarrierCode(context: Context?): String? {
        val manager = context?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager ?: return null
        return manager.networkOperator?.takeIf { it.isNotEmpty() }
    }

    // The Settings.Secure ANDROID_ID of this device and app signing key, or null when unavailable.
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getAndroidId(context: Context?): String? {
        if (context == null) return null
        return try {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)?.takeIf { it.isNotEmpty() }
        } catch (e: Exception) {
            null
        }
    }
}
