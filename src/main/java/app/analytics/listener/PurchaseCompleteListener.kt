/*
 * Callback for a completed purchase: user level, paymentSeq and error, each nullable.
 */
package app.analytics.listener

import com.pridalio.android.gamebase.base.GamebaseException

interface PurchaseCompleteListener : AnalyticsListener {
    fun onPurchaseComplete(userLevel: Int?, paymentSeq: String?, error: GamebaseException?)
}
