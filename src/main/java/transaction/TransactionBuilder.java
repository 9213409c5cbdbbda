/*
 * Two fluent builders for the transaction a purchase is checked against. forProfile starts a
 * StandardBuilder around a reservation profile, and forAccount starts an ExtendedBuilder around an
 * account. Each setter stores one value and returns the same builder, so calls chain in any order.
 * build() may be called at any point, and a field that was never set is passed on as null. No
 * setter checks its value.
 */
package transaction;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.google.IapAccount;
import com.cynovio.android.iap.google.IapProfile;

/**
 * Builds the transaction a purchase is checked against: from a reservation profile, or for an
 * account when there is no reservation.
 */
public final class TransactionBuilder {
    /**
     * Only the two static factories are meant to be used, so the outer class gets no instances.
     */
    private TransactionBuilder() {}

    public static StandardBuilder forProfile(@NonNull IapProfile profile) {
        return new StandardBuilder(profile);
    }

    public static ExtendedBuilder forAccount(@NonNull IapAccount user) {
        return new ExtendedBuilder(user);
    }

    public static final class StandardBuilder {
        private final IapProfile profile;
        private String transactionId;
        private String obfuscatedAccountId;
        private String productId;

        private StandardBuilder(IapProfile profile) {
            this.profile = profile;
        }

        public StandardBuilder setTransactionId(String transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        public StandardBuilder setObfuscatedAccountId(String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public StandardBuilder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * Fields are passed in constructor order. Calling build again makes a new transaction from
         * the current values.
         */
        public StandardTransaction build() {
            return new StandardTransaction(profile, transactionId, obfuscatedAccountId, productId);
        }
    }

    public static final class ExtendedBuilder {
        final IapAccount user;
        String orderId;
        String productId;
        String productType;
        String obfuscatedAccountId;
        String price;
        String currency;
        String countryCode;

        private ExtendedBuilder(IapAccount user) {
            this.user = user;
        }

        public ExtendedBuilder withOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        /**
         * The product id is stored under the name sku here; StandardBuilder sets the same field
         * through setProductId.
         */
        public ExtendedBuilder withSku(String productId) {
            this.productId = productId;
            return this;
        }


        public ExtendedBuilder withAccountId(String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }


        public ExtendedBuilder withCurrency(String currency) {
            this.currency = currency;
            return this;
        }


        /**
         * The builder itself is handed over rather than its values, so the transaction reads
         * whatever fields the builder holds at this moment.
         */
        public ExtendedTransaction build() {
            return new ExtendedTransaction(this);
        }
    }
}
