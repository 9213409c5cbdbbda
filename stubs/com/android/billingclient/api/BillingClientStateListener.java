// Stand-in for Play Billing's BillingClientStateListener: told the outcome of connecting to the store.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
}
