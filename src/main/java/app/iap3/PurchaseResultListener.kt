/*
 * Callback receiving one purchase result entry tagged with its store code.
 */
package app.iap3

import v2.PurchaseResultEntry

fun interface PurchaseResultListener {
    fun onResult(storeCode: String, entry: PurchaseResultEntry)
}
