/*
 * Callback receiving a whole batch of purchase result entries for one store.
 */
package app.iap3

import v2.PurchaseResultEntry

fun interface PurchaseResultsListener {
    fun onResults(storeCode: String, results: List<PurchaseResultEntry>)
}
