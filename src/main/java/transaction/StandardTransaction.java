package transaction;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.google.IapProfile;

/**
 * A purchase made from a reservation: the profile (product type and payment sequence) travels
 * with the store purchase as its obfuscated profile id.
 */
public class StandardTransaction extends PurchaseTransaction {
    private final IapProfile profile;
    private final String transactionId;
    private final String obfuscatedAccountId;
    private final String productId;

    StandardTransaction(@NonNull IapProfile profile, @Nullable String transactionId,
                        @Nullable String obfuscatedAccountId, @Nullable String productId) {
        this.profile = profile;
        this.transactionId = transactionId;
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.productId = productId;
    }

    @NonNull
    public IapProfile getProfile() {
        return profile;
    }

    @Nullable
    public String getTransactionId() {
        return transactionId;
    }

    /**
     * This and getOrderId both return the profile's payment sequence, so the two always agree.
     */
    public String getPaymentSequence() {
        return profile.getPaymentSequence();
    }

    /**
     * The order is known on the purchase server by its payment sequence.
     */
    public String getOrderId() {
        return profile.getPaymentSequence();
    }

    @Nullable
    @Override
    public String getProductId() {
        return productId;
    }

    @Override
    public String getProductType() {
        return profile.getProductType();
    }

    @Nullable
    @Override
    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    @Override
    public String getObfuscatedProfileId() {
        // Read from the profile on each call, not cached.
        return profile.getEncodedProfile();
    }

    @Override
    public String toString() {
        // The product type and payment sequence come from the profile. The encoded profile is not
        // included.
        return "StandardTransaction{productId=" + productId + ", productType=" + getProductType()
                + ", paymentSequence=" + getPaymentSequence() + ", transactionId=" + transactionId
                + ", obfuscatedAccountId=" + obfuscatedAccountId + "}";
    }
}
