/*
 * Carries the settings a purchase module needs at setup and turns them into a flat JSON object.
 * Most fields have defaults, so callers must supply only the activity, app key, store id map and
 * store code. toPurchaseInitSettings copies each field under its own name, leaves the activity out
 * and nests the external payment platform as a JSON string.
 */
package com.pridalio.android.gamebase.base.purchase.internal

import android.app.Activity

import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.launching.data.LaunchingTcIapExternalPaymentPlatform

import config.ClientConfig

import org.json.JSONObject

import purchase.PurchasePlatformType
import purchase.PurchasePlatformTypeUnknown

import java.util.Locale

data class GamebaseInternalPurchasableInitConfiguration(
    val activity: Activity,
    val appKey: String,
    val storeIdMap: Map<String, String>,
    val storeCode: String,
    val zoneType: String = ClientConfig.REAL.name.lowercase(Locale.ROOT),
    val isLaunchingSandbox: Boolean = false,
    val serverUrl: String? = null,
    val purchasePlatformType: PurchasePlatformType = PurchasePlatformTypeUnknown,
    val externalPaymentPlatform: LaunchingTcIapExternalPaymentPlatform? = null,
    val debugMode: Boolean = false,
    val userPurchaseUpdatedListener: ((PurchasableReceipt) -> Unit)? = null
) : ValueObject() {
    fun toPurchaseInitSettings(): JSONObject {
        return JSONObject().apply {
            put("appKey", appKey)
            put("storeIdMap", storeIdMap)
            put("storeCode", storeCode)
            put("zoneType", zoneType)
            put("isLaunchingSandbox", isLaunchingSandbox)
            // toString turns a null serverUrl into the text "null" instead of leaving the key out.
            put("serverUrl", serverUrl.toString())
            put("purchasePlatformType", purchasePlatformType.toString())
            put("debugMode", debugMode)
            // Only the lambda's string form is stored; the listener itself cannot be carried in
            // JSON.
            put("userPurchaseUpdatedListener", userPurchaseUpdatedListener.toString())

            // The key appears only when a platform is set, and its object is put as a string, so
            // readers must parse it a second time.
            externalPaymentPlatform?.run {
                put("externalPaymentPlatform", JSONObject().apply {
                    put("name", name.toString())
                    put("appId", appId.toString())
                    put("serviceId", serviceId.toString())
                }.toString())
            }
        }
    }
}
