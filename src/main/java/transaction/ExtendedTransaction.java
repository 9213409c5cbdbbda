package transaction;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.google.IapAccount;

/**
 * A purchase that has no reservation: it is recorded with the purchase server from the product,
 * price, currency and country it was bought with.
 */
public class ExtendedTransaction extends PurchaseTransaction {
    private final IapAccount user;
    private final String orderId;
    private final String productId;
    private final String productType;
    private final String obfuscatedAccountId;
    private final String price;
    private final String currency;
    private final String countryCode;

    /**
     * The builder's fields are copied as they are; nothing is checked here.
     */
    ExtendedTransaction(TransactionBuilder.ExtendedBuilder builder) {
        this.user = builder.user;
        this.orderId = builder.orderId;
        this.productId = builder.productId;
        this.productType = builder.productType;
        this.obfuscatedAccountId = builder.obfuscatedAccountId;
        this.price = builder.price;
        this.currency = builder.currency;
        this.countryCode = builder.countryCode;
    }

    @NonNull
    public IapAccount getUser() {
        return user;
    }

    @Nullable
    public String getOrderId() {
        return orderId;
    }

    /**
     * The product the earlier purchase was made for.
     */
    @Nullable
    public String getOldProductId() {
        // Returns the same field as getProductId.
        return productId;
    }

    @Nullable
    @Override
    public String getProductId() {
        return productId;
    }

    @Nullable
    @Override
    public String getProductType() {
        return productType;
    }

    @Nullable
    @Override
    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    @Nullable
    @Override
    public String getObfuscatedProfileId() {
        // This kind of purchase has no profile, so the value is always null.
        return null;
    }

    @Nullable
    public String getPrice() {
        return price;
    }

    @Nullable
    public String getCurrency() {
        return currency;
    }

    @Nullable
    public String getCountryCode() {
        return countryCode;
    }

    @Override
    public String toString() {
        // The user is left out of the text. A null field appears as "null".
        return "ExtendedTransaction{orderId=" + orderId + ", productId=" + productId
                + ", productType=" + productType + ", obfuscatedAccountId=" + obfuscatedAccountId
                + ", price=" + price + ", currency=" + currency + ", countryCode=" + countryCode + "}";
    }
}
