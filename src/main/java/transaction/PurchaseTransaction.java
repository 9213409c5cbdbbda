package transaction;

import androidx.annotation.Nullable;

/**
 * What a store purchase is checked against: the product, its type, and the obfuscated account
 * (and profile) the purchase was launched for.
 */
public abstract class PurchaseTransaction {

    @Nullable
    public abstract String getProductId();

    @Nullable
    public abstract String getProductType();

    @Nullable
    public abstract String getObfuscatedAccountId();

    @Nullable
    public abstract String getObfuscatedProfileId();

    /**
     * Exact comparison; a null id never matches.
     */
    public boolean matchesObfuscatedAccountId(@Nullable String obfuscatedAccountId) {
        return obfuscatedAccountId != null && obfuscatedAccountId.equals(getObfuscatedAccountId());
    }
}
