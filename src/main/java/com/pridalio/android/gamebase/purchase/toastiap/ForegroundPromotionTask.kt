/*
 * A one-shot lifecycle listener that holds back a promotion event while the app is in the
 * background. When the app returns to the foreground, it logs the deferred call and fires the
 * receiver's promotion listener.
 */
package com.pridalio.android.gamebase.purchase.toastiap

import android.content.Intent

import com.pridalio.android.gamebase.ActivityLifecycleTracker
import com.pridalio.android.gamebase.base.log.Logger

class ForegroundPromotionTask internal constructor(
    private val name: String,
    private val intent: Intent?
) : ActivityLifecycleTracker.LifecycleListener {
    override fun onEnterForeground() {
        Logger.v(
            "GamebasePurchaseBroadcastReceiver",
            "GamebasePurchaseBroadcastReceiver.$name($intent) execute event by foreground"
        )
        GamebasePurchaseBroadcastReceiver.sdkPromotionEventListener?.invoke()
        // Unregistering right after firing makes each task deliver at most one event; otherwise
        // every later foreground transition would replay the promotion.
        ActivityLifecycleTracker.removeListener(this)
    }

    override fun onEnterBackground() {}
}
