// Stand-in for Play Billing's DeveloperProvidedBillingListener: told when the user picks the
// developer's own billing in a purchase flow (v()).
package com.android.billingclient.api;

public interface DeveloperProvidedBillingListener {
    void v(DeveloperProvidedBillingDetails details);
}
