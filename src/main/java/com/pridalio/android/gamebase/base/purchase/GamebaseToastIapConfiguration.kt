/*
 * Holds the settings an in-app purchase module needs at start-up and turns them into a JSONObject
 * of init settings. Only zoneType, isLaunchingSandbox and serverUrl have defaults.
 */
package com.pridalio.android.gamebase.base.purchase

import android.app.Activity
import com.pridalio.android.gamebase.base.ValueObject
import config.ClientConfig
import org.json.JSONObject

data class GamebaseToastIapConfiguration(
    val activity: Activity,
    val appKey: String,
    val storeIdMap: Map<String, String>,
    val storeCode: String,
    val zoneType: String = ClientConfig.REAL.name.lowercase(),
    val isLaunchingSandbox: Boolean = false,
    val serverUrl: String? = null,
) : ValueObject() {

    /**
     * Builds a new JSONObject on each call. serverUrl goes through Kotlin's toString, so a null
     * URL is stored as the text "null" instead of being left out.
     */
    fun toPurchaseInitSettings(): JSONObject = JSONObject().apply {
        put("appKey", appKey)
        put("storeIdMap", storeIdMap)
        put("storeCode", storeCode)
        put("zoneType", zoneType)
        put("isLaunchingSandbox", isLaunchingSandbox)
        put("serverUrl", serverUrl.toString())
    }
}
