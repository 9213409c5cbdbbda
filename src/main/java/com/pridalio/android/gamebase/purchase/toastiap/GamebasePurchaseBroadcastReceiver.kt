/*
 * A singleton broadcast receiver that turns purchase-update broadcasts into a promotion callback.
 * Intents carrying purchase data are ignored. While the app is in the background, delivery is
 * deferred to a ForegroundPromotionTask; in the foreground the listener is invoked at once. If
 * setListener has not been called, the event is dropped.
 */
package com.pridalio.android.gamebase.purchase.toastiap

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.annotation.Keep

import com.pridalio.android.gamebase.ActivityLifecycleTracker
import com.pridalio.android.gamebase.base.log.Logger

@Keep
object GamebasePurchaseBroadcastReceiver : BroadcastReceiver() {

    private const val TAG = "GamebasePurchaseBroadcastReceiver"

    /**
     * Read both here and by ForegroundPromotionTask, so a listener replaced before the app returns
     * to the foreground is the one that gets the deferred event.
     */
    internal var sdkPromotionEventListener: (() -> Unit)? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        Logger.v(TAG, "$TAG.onReceive()")
        // A null intent gives null == true, which is false, so it is treated as a promotion event
        // rather than skipped.
        if (intent?.hasExtra("INAPP_PURCHASE_DATA") == true) {
            Logger.v(TAG, "onReceive() is skipped because it is not promotion purchase.")
            return
        }

        // Each background broadcast adds its own task, so several broadcasts received in the
        // background each fire once on return.
        if (ActivityLifecycleTracker.isInBackground()) {
            ActivityLifecycleTracker.addListener(ForegroundPromotionTask("onReceive", intent))
            Logger.v(TAG, "$TAG.onReceive($intent) : wait for foreground")
            return
        }

        Logger.v(TAG, "$TAG.onReceive($intent) with promotion event")
        sdkPromotionEventListener?.invoke()
    }

    fun setListener(promotionEventListener: () -> Unit) {
        Logger.v(TAG, "setListener() called")
        sdkPromotionEventListener = promotionEventListener
    }

}
