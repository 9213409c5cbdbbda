// Stand-in for Play Billing's ProductDetails: a product as the store describes it. The store
// stand-in (BillingClient) describes the product asked for, with the one-time price set in its
// catalogue (BillingClient.setProductPrice); without one, b() is null. f() is always null.
package com.android.billingclient.api;

import java.util.List;

public final class ProductDetails {
    private final String productId;
    private final String productType;
    private final String title;
    private final String description;
    private final OneTimePurchaseOfferDetails oneTimeOffer;
    private final List<SubscriptionOfferDetails> subscriptionOffers;

    ProductDetails(String productId, String productType, String title, String description,
                   OneTimePurchaseOfferDetails oneTimeOffer, List<SubscriptionOfferDetails> subscriptionOffers) {
        this.productId = productId;
        this.productType = productType;
        this.title = title;
        this.description = description;
        this.oneTimeOffer = oneTimeOffer;
        this.subscriptionOffers = subscriptionOffers;
    }

    /** The description. */
    public String a() {
        return description;
    }

    /** The one-time purchase offer, or null. */
    public OneTimePurchaseOfferDetails b() {
        return oneTimeOffer;
    }

    /** The product id. */
    public String d() {
        return productId;
    }

    public String getProductId() {
        return productId;
    }

    /** The product type (BillingClient.ProductType). */
    public String e() {
        return productType;
    }

    /** The subscription offers, or null. */
    public List<SubscriptionOfferDetails> f() {
        return subscriptionOffers;
    }

    /** The title. */
    public String g() {
        return title;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId='" + productId + "', productType='" + productType + "'}";
    }

    /** A one-time offer: formatted price (a()), offer token (b()), micros (c()), currency (d()). */
    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;
        private final String offerToken;
        private final long priceAmountMicros;
        private final String priceCurrencyCode;

        OneTimePurchaseOfferDetails(String formattedPrice, String offerToken, long priceAmountMicros,
                                    String priceCurrencyCode) {
            this.formattedPrice = formattedPrice;
            this.offerToken = offerToken;
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
        }

        public String a() {
            return formattedPrice;
        }

        public String b() {
            return offerToken;
        }

        public long c() {
            return priceAmountMicros;
        }

        public String d() {
            return priceCurrencyCode;
        }
    }

    /** A subscription offer: base plan id (a()), offer token (b()), pricing phases (c()). */
    public static final class SubscriptionOfferDetails {
        private final String basePlanId;
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String basePlanId, String offerToken, PricingPhases pricingPhases) {
            this.basePlanId = basePlanId;
            this.offerToken = offerToken;
            this.pricingPhases = pricingPhases;
        }

        public String a() {
            return basePlanId;
        }

        public String b() {
            return offerToken;
        }

        public PricingPhases c() {
            return pricingPhases;
        }
    }

    /** The pricing phases of an offer (a()). */
    public static final class PricingPhases {
        private final List<PricingPhase> phases;

        PricingPhases(List<PricingPhase> phases) {
            this.phases = phases;
        }

        public List<PricingPhase> a() {
            return phases;
        }
    }

    /**
     * One pricing phase: billing period (a()), formatted price (b()), micros (c()), currency (d()),
     * recurrence mode (e()).
     */
    public static final class PricingPhase {
        private final String billingPeriod;
        private final String formattedPrice;
        private final long priceAmountMicros;
        private final String priceCurrencyCode;
        private final int recurrenceMode;

        PricingPhase(String billingPeriod, String formattedPrice, long priceAmountMicros,
                     String priceCurrencyCode, int recurrenceMode) {
            this.billingPeriod = billingPeriod;
            this.formattedPrice = formattedPrice;
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
            this.recurrenceMode = recurrenceMode;
        }

        public String a() {
            return billingPeriod;
        }

        public String b() {
            return formattedPrice;
        }

        public long c() {
            return priceAmountMicros;
        }

        public String d() {
            return priceCurrencyCode;
        }

        public int e() {
            return recurrenceMode;
        }
    }

    public @interface RecurrenceMode {
        int INFINITE_RECURRING = 1;
        int FINITE_RECURRING = 2;
        int NON_RECURRING = 3;
    }
}
