// Stand-in for Play Billing's PurchasesResponseListener: told the purchases a query found.
package com.android.billingclient.api;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, java.util.List<Purchase> purchases);
}
