// Stand-in for Play Billing's AccountIdentifiers: the obfuscated account id (a()) and profile id
// (b()) that the purchase flow was launched with.
package com.android.billingclient.api;

public final class AccountIdentifiers {
    private final String obfuscatedAccountId;
    private final String obfuscatedProfileId;

    AccountIdentifiers(String obfuscatedAccountId, String obfuscatedProfileId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    /** The obfuscated account id. */
    public String a() {
        return obfuscatedAccountId;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }

    /** The obfuscated profile id. */
    public String b() {
        return obfuscatedProfileId;
    }
}
