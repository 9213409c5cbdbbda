/*
 * Holds each part of a purchase flow's outcome that AnalyticsLoggerImpl turns into log fields; any
 * part may stay null, and the logger then omits its keys. Instances come only from newBuilder. Its
 * setters write straight into the one object that build returns, so a setter called after build
 * still changes that object. Lists are stored as passed, without copying.
 */
package app.iap2;

import com.android.billingclient.api.Purchase;

import java.util.List;

import iap.core.IapProduct;
import iap.core.IapPurchase;
import core.ReservedPurchase;

public class PurchaseResult {
    /**
     * When non-null, overrides productID from every other source in resultToMap.
     */
    private String productId;
    /**
     * Elements are cast to IapProduct when logged; invalidProducts follows the same rule.
     */
    private List products;
    private List invalidProducts;
    private IapProduct productDetail;
    private IapPurchase purchase;
    /**
     * Elements are cast to IapPurchase when logged.
     */
    private List purchases;
    /**
     * Elements are cast to SubscriptionStatus when logged.
     */
    private List subscriptionStatuses;
    private ReservedPurchase reservation;
    private Purchase billingPurchase;

    private PurchaseResult() {}

    public static PurchaseResult.PurchaseResultBuilder newBuilder() {
        return new PurchaseResult.PurchaseResultBuilder(new PurchaseResult());
    }

    public IapProduct getProductDetail() {
        return this.productDetail;
    }

    public IapPurchase getPurchase() {
        return this.purchase;
    }

    public List getPurchases() {
        return this.purchases;
    }

    public ReservedPurchase getReservation() {
        return this.reservation;
    }

    public List getInvalidProducts() {
        return this.invalidProducts;
    }

    public String getProductId() {
        return this.productId;
    }

    public Purchase getBillingPurchase() {
        return this.billingPurchase;
    }

    public List getSubscriptionStatuses() {
        return this.subscriptionStatuses;
    }

    public List getProducts() {
        return this.products;
    }

    public static class PurchaseResultBuilder {
        /**
         * This is the object under construction; build hands it out as it is, so a builder and its
         * result share state.
         */
        private final PurchaseResult result;

        public PurchaseResultBuilder billingPurchase(Purchase purchase) {
            this.result.billingPurchase = purchase;
            return this;
        }

        public PurchaseResultBuilder productId(String productId) {
            this.result.productId = productId;
            return this;
        }

        public PurchaseResultBuilder purchases(List purchases) {
            this.result.purchases = purchases;
            return this;
        }

        public PurchaseResultBuilder productDetail(IapProduct productDetail) {
            this.result.productDetail = productDetail;
            return this;
        }

        public PurchaseResultBuilder purchase(IapPurchase purchase) {
            this.result.purchase = purchase;
            return this;
        }

        public PurchaseResultBuilder reservation(ReservedPurchase reservation) {
            this.result.reservation = reservation;
            return this;
        }

        public PurchaseResult build() {
            return this.result;
        }

        public PurchaseResultBuilder subscriptionStatuses(List subscriptionStatuses) {
            this.result.subscriptionStatuses = subscriptionStatuses;
            return this;
        }

        public PurchaseResultBuilder invalidProducts(List invalidProducts) {
            this.result.invalidProducts = invalidProducts;
            return this;
        }

        public PurchaseResultBuilder products(List products) {
            this.result.products = products;
            return this;
        }

        private PurchaseResultBuilder(PurchaseResult result) {
            this.result = result;
        }
    }
}
