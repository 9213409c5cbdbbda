/*
 * Adapts a billing client wrapper to the store-client contract: it builds query, acknowledge,
 * consume and purchase-flow parameters, turns billing exceptions into IapException, and reports
 * purchase outcomes to one listener on the main thread. Only one purchase flow runs at a time.
 * launchBillingFlow records the pending transaction and an in-progress flag under lock, and
 * onPurchasesUpdated, dispose or resetPurchaseInProgress clear both. Blocking calls must run off
 * the main thread, while startConnection and dispose must run on it. replaceSubscription and
 * requestRefund build verification requests from a purchase and pass them to inherited execute
 * helpers.
 */
package com.cynovio.android.iap.google;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.DeveloperBillingOptionParams;
import com.android.billingclient.api.DeveloperProvidedBillingDetails;
import com.android.billingclient.api.DeveloperProvidedBillingListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.google.billing.BillingException;
import com.cynovio.android.iap.mobill.MobillService;
import com.cynovio.android.iap.mobill.PaymentVerification;
import com.cynovio.android.iap.mobill.PurchaseVerification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.billing2.ProductUtils;
import config.ClientConfig;
import core.AbstractStoreClient;
import core.DeveloperBillingDetails;
import core.DeveloperBillingProduct;
import iap.core.IapErrors;
import iap.core.IapExceptions;
import iap.core.IapLogger;
import iap.core.IapResult;
import core.StoreClient;
import iap.core.IapPurchase;
import device.DeviceUtils;
import playbilling.BillingClientWrapper;
import playbilling.BillingResultUtils;
import transaction.PurchaseTransaction;
import util.MainThreadUtil;
import util.LocaleUtils;
import util.Preconditions;
import util.StringUtils;

class GoogleIapClientImpl extends AbstractStoreClient implements GoogleIapClient, PurchasesUpdatedListener, DeveloperProvidedBillingListener {
    // Product types accepted by this client.
    private static final String[] PRODUCT_TYPES = new String[]{
            "CONSUMABLE",
            "AUTO_RENEWABLE",
            "CONSUMABLE_AUTO_RENEWABLE"
    };

    /**
     * Guards purchaseInProgress and pendingAccount; every method here that changes them, and
     * onPurchasesUpdated reading the pending transaction, does so inside synchronized (lock).
     */
    private final Object lock = new Object();

    private final BillingClientWrapper billingClient;
    private final PurchasesResultListener purchasesListener;
    /**
     * True from a launchBillingFlow that passed the in-progress check until onPurchasesUpdated,
     * dispose or resetPurchaseInProgress clears it; while true, further launches are refused.
     */
    private boolean purchaseInProgress = false;
    /**
     * Transaction of the running flow; onPurchasesUpdated attaches it to the reported entries and
     * then clears it, so a later result cannot pick it up.
     */
    @Nullable
    private PurchaseTransaction pendingAccount = null;
    @Nullable
    private DeveloperBillingListener developerBillingListener;

    GoogleIapClientImpl(@NonNull Context context,
                        @NonNull MobillService mobillService,
                        @NonNull BillingClientWrapper billingClient,
                        @NonNull PurchasesResultListener listener) {
        super(context, mobillService);

        this.billingClient = billingClient;
        // Registers this object as the wrapper's purchases-updated listener; onPurchasesUpdated is
        // where those results become listener calls and the flow state is cleared.
        this.billingClient.setPurchasesUpdatedListener(this);

        purchasesListener = listener;
    }

    /**
     * Builds the MobillService for store code GG and flags it overseas unless the resolved country
     * is KR or JP, compared without case. For example, a device reporting "kr" stays domestic,
     * while one with no device or locale country resolves to "ZZ" and is marked overseas.
     */
    @NonNull
    public static MobillService createClientConfig(@NonNull Context context,
                                                   @NonNull String appKey,
                                                   @NonNull ClientConfig clientConfig) {
        final MobillService mobillService = new MobillService.ServiceBuilder()
                .setPackageName(context.getPackageName())
                .setAppKey(appKey)
                .setServiceZone(clientConfig)
                .setStoreCode("GG")
                .build();

        String countryCode = resolveCountryCode(context);

        if (!"KR".equalsIgnoreCase(countryCode)
                && !"JP".equalsIgnoreCase(countryCode)) {
            mobillService.setOverseas(true);
        }

        return mobillService;
    }

    /**
     * Tries the device country first, then the locale country, and falls back to "ZZ", so the
     * result is never null or empty.
     */
    @NonNull
    private static String resolveCountryCode(@NonNull Context context) {
        String countryCode = DeviceUtils.getCountryCode(context);

        if (StringUtils.isNullOrEmpty(countryCode)) {
            countryCode = LocaleUtils.getCountryCode();
        }

        if (StringUtils.isNullOrEmpty(countryCode)) {
            countryCode = "ZZ";
        }

        return countryCode;
    }

    @NonNull
    private static BillingClientWrapper createBillingClient(@NonNull Context context,
                                                            boolean pendingPurchases) {
        BillingClientWrapper.Builder builder = new BillingClientWrapper.Builder(context);
        if (pendingPurchases) {
            builder.setPendingPurchases(true);
        }

        return builder.build();
    }

    private void notifyPurchases(@NonNull IapResult result,
                                 @Nullable List<UpdatedPurchase> purchases) {
        // Posted to the main thread rather than called directly. onPurchasesUpdated calls
        // this while holding lock.
        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                purchasesListener.onPurchasesResult(result, purchases);
            }
        });
    }

    private static boolean matchesAccount(@NonNull Purchase purchase,
                                          @NonNull PurchaseTransaction account) {
        final AccountIdentifiers accountID = purchase.a();

        return accountID != null && account.matchesObfuscatedAccountId(accountID.b());
    }

    /**
     * A purchase is attributed to the pending transaction only if one is pending, purchase.i() is
     * false, ProductUtils does not count it as a purchased order, it lists exactly one product
     * equal to the transaction's product id (case-sensitive) and its account matches. For example,
     * ["gem_100"] against pending product "gem_100" can pass, but ["gem_100", "gem_200"] never
     * does.
     */
    private static boolean isValidPurchase(@NonNull Purchase purchase,
                                           @Nullable PurchaseTransaction pendingAccount) {
        if (pendingAccount == null) {
            return false;
        }

        final List<String> products = purchase.e();

        return !purchase.i()
                && !ProductUtils.isPurchasedOrder(purchase)
                && products.size() == 1
                && products.get(0).equals(pendingAccount.getProductId())
                && matchesAccount(purchase, pendingAccount);
    }

    void setPendingAccount(@Nullable PurchaseTransaction account) {
        pendingAccount = account;
    }

    @Nullable
    PurchaseTransaction getPendingAccount() {
        return pendingAccount;
    }

    @Override
    public void dispose() {
        // Must run on the main thread; the flow state is reset under lock before the wrapper is
        // disposed outside it.
        Preconditions.checkMainThread();

        synchronized (lock) {
            purchaseInProgress = false;
            setPendingAccount(null);
        }

        billingClient.dispose();
    }

    @NonNull
    @Override
    public String getStoreCode() {
        return billingClient.getStoreCode();
    }

    @NonNull
    @Override
    public List queryPurchases(@NonNull String productType)
            throws IapException {
        // Blocks, so it must run off the main thread. BillingException becomes IapException
        // through IapExceptionFactory and InterruptedException becomes IapExceptions.interrupted;
        // acknowledgePurchase, consumePurchase and queryProductDetails map failures the same way.
        Preconditions.checkNotMainThread();

        try {
            return billingClient.queryPurchases(productType);

        } catch (BillingException e) {
            throw IapExceptionFactory.toIapException(e);

        } catch (InterruptedException e) {
            throw IapExceptions.interrupted(e);
        }
    }

    @NonNull
    @Override
    public ProductDetails getProductDetails(@NonNull String productType,
                                            @NonNull String productId) throws IapException {
        Preconditions.checkNotMainThread();

        // Queries only this id and returns the first entry whose d() equals it ignoring case; an
        // empty or non-matching result throws productNotFound rather than returning null.
        final List<ProductDetails> detailsList = queryProductDetails(productType, Collections.singletonList(productId));

        for (final ProductDetails details : detailsList) {
            if (productId.equalsIgnoreCase(details.d())) {
                return details;
            }
        }

        throw IapExceptions.productNotFound(productId);
    }

    @Override
    public void launchBillingFlow(@NonNull Activity activity,
                                  @NonNull ProductDetails productDetails,
                                  @NonNull PurchaseTransaction account,
                                  @Nullable String developerBillingUrl,
                                  int accountIdState) {
        Preconditions.checkNotMainThread();

        // The check and both assignments share one lock, so two concurrent launches cannot both
        // pass. The second posts PURCHASE_IN_PROGRESS_RESULT with a null list and leaves the
        // running flow's state untouched.
        synchronized (lock) {
            if (purchaseInProgress) {
                notifyPurchases(IapErrors.PURCHASE_IN_PROGRESS_RESULT, null);
                return;
            }

            // Recorded before the flow starts so that onPurchasesUpdated finds the transaction to
            // attach when the result arrives.
            setPendingAccount(account);
            purchaseInProgress = true;
        }

        final BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.b()
                .c(productDetails);

        // A product with subscription offers uses its subscription offer token. Otherwise the
        // one-time offer token is set only when ProductUtils returns one, and null leaves the
        // params without a token.
        if (ProductUtils.hasSubscriptionOffers(productDetails)) {
            builder.b(ProductUtils.getSubscriptionOfferToken(productDetails));

        } else {
            final String offerToken = ProductUtils.getOneTimeOfferToken(productDetails);

            if (offerToken != null) {
                builder.b(offerToken);
            }
        }

        final BillingFlowParams.Builder billingFlowParams = BillingFlowParams.b()
                .e(Collections.singletonList(builder.a()))
                .c(account.getObfuscatedAccountId())
                .d(account.getObfuscatedProfileId());

        // Developer billing options, including the caller's accountIdState, are added only for a
        // non-empty URL; null or "" launches the flow without them.
        if (!TextUtils.isEmpty(developerBillingUrl)) {
            billingFlowParams.b(DeveloperBillingOptionParams.d()
                    .b(4)
                    .d(Uri.parse(developerBillingUrl))
                    .c(accountIdState)
                    .a());
        }

        billingClient.launchBillingFlow(activity, billingFlowParams.a());
    }

    @Override
    public String getBillingLibraryVersion() {
        return billingClient.getLibraryVersion();
    }

    @Override
    public String[] getProductTypes() {
        // Returns the shared array itself, not a copy; writing into it would change what
        // isKnownProductType accepts.
        return PRODUCT_TYPES;
    }

    @Override
    public void acknowledgePurchase(@NonNull Purchase purchase) throws IapException {
        Preconditions.checkNotMainThread();

        final AcknowledgePurchaseParams params = AcknowledgePurchaseParams.b()
                .b(purchase.g())
                .a();

        try {
            billingClient.acknowledgePurchase(params);

        } catch (BillingException e) {
            throw IapExceptionFactory.toIapException(e);

        } catch (InterruptedException e) {
            throw IapExceptions.interrupted(e);
        }
    }

    @Override
    public void startConnection(@NonNull final StoreClient.ConnectionCallback callback) {
        // Must run on the main thread; whatever its code, the setup result is converted by
        // BillingResultMapper and handed to the callback.
        Preconditions.checkMainThread();

        billingClient.startConnection(new BillingClientWrapper.SetupListener() {
            @Override
            public void onSetupFinished(@NonNull BillingResult billingResult) {
                callback.onConnectionResult(BillingResultMapper.toPurchaseResult(billingResult));
            }
        });
    }

    @Override
    public void consumePurchase(@NonNull Purchase purchase) throws IapException {
        Preconditions.checkNotMainThread();

        final ConsumeParams params = ConsumeParams.b()
                .b(purchase.g())
                .a();

        try {
            billingClient.consumePurchase(params);

        } catch (BillingException e) {
            throw IapExceptionFactory.toIapException(e);

        } catch (InterruptedException e) {
            throw IapExceptions.interrupted(e);
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult,
                                   @Nullable List<Purchase> purchases) {
        // The whole update runs under lock, including reading the pending transaction, clearing it
        // and posting the result, so it cannot interleave with a launch or reset.
        synchronized (lock) {
            final PurchaseTransaction account = getPendingAccount();
            final boolean success = BillingResultUtils.isSuccessful(billingResult);
            List<UpdatedPurchase> updatedPurchaseList = null;

            // On success each returned purchase gets an entry, which carries the pending
            // transaction only when isValidPurchase accepts it. For example, two purchases where
            // only one matches give two entries, one with the transaction and one with null.
            // Success with a null list reports a null list.
            if (success && purchases != null) {
                updatedPurchaseList = new ArrayList<>();
                for (final Purchase p : purchases) {
                    // Only the purchase launched for the pending transaction carries it.
                    updatedPurchaseList.add(isValidPurchase(p, account)
                            ? new UpdatedPurchase(p, account)
                            : new UpdatedPurchase(p, null));
                }

            } else if (!success) {
                // On failure there is one entry with no purchase, carrying the pending
                // transaction; that transaction is itself null if no flow was pending.
                updatedPurchaseList = new ArrayList<>();
                updatedPurchaseList.add(new UpdatedPurchase(null, account));
            }

            // Cleared in every case, including results that did not match the transaction, so the
            // next launchBillingFlow is accepted.
            setPendingAccount(null);
            purchaseInProgress = false;

            notifyPurchases(BillingResultMapper.toPurchaseResult(billingResult), updatedPurchaseList);
        }
    }

    @NonNull
    @Override
    public List queryProductDetails(@NonNull String productType,
                                    @NonNull List productList)
            throws IapException {
        Preconditions.checkNotMainThread();

        final List products = new ArrayList<>();

        // Every id is paired with the same productType. The list is cast unchecked, so a
        // non-String element throws ClassCastException here; an empty list yields a query with no
        // products.
        for (final String productId : (List<String>) productList) {
            products.add(QueryProductDetailsParams.Product.a()
                    .b(productId)
                    .c(productType)
                    .a());
        }

        final QueryProductDetailsParams params = QueryProductDetailsParams.a()
                .b(products)
                .a();

        try {
            return billingClient.queryProductDetails(params);

        } catch (BillingException e) {
            throw IapExceptionFactory.toIapException(e);

        } catch (InterruptedException e) {
            throw IapExceptions.interrupted(e);
        }
    }

    @Override
    public void resetPurchaseInProgress() {
        // Clears the flow state under lock without touching the wrapper, letting a later
        // launchBillingFlow proceed without waiting for onPurchasesUpdated.
        synchronized (lock) {
            IapLogger.debug("GoogleIapClientImpl", "Resetting purchase in progress state");
            this.purchaseInProgress = false;
            setPendingAccount(null);
        }
    }

    @Override
    public void v(@NonNull DeveloperProvidedBillingDetails developerProvidedBillingDetails) {
        // This is always null when the client was built without pendingPurchases, so v then
        // returns before any conversion.
        if (developerBillingListener == null) {
            return;
        }

        final List<DeveloperBillingProduct> productList = new ArrayList<>();
        final List<DeveloperProvidedBillingDetails.Product> details =
                (List<DeveloperProvidedBillingDetails.Product>) developerProvidedBillingDetails.c();

        // Each product entry is copied, in the order given, into a DeveloperBillingProduct through
        // the product id, offer token and product type setters.
        for (final DeveloperProvidedBillingDetails.Product p : details) {
            productList.add(DeveloperBillingProduct.newBuilder()
                    .setProductId(p.a())
                    .setOfferToken(p.b())
                    .setProductType(p.c())
                    .build());
        }

        final DeveloperBillingDetails developerBillingDetails = DeveloperBillingDetails.newBuilder()
                .setTransactionToken(developerProvidedBillingDetails.a())
                .setBillingProgram(developerProvidedBillingDetails.b())
                .setProducts(productList)
                .build();
        developerBillingListener.onDeveloperBillingDetails(developerBillingDetails);
    }

    @Override
    public boolean isKnownProductType(@NonNull String productType) {
        // Matches against PRODUCT_TYPES ignoring case, so "consumable" is known while
        // "NON_CONSUMABLE" is not.
        for (final String s : PRODUCT_TYPES) {
            if (s.equalsIgnoreCase(productType)) {
                return true;
            }
        }

        return false;
    }

    public GoogleIapClientImpl(Context context,
                               String appKey,
                               ClientConfig serviceZone,
                               PurchasesResultListener purchasesListener,
                               DeveloperBillingListener developerBillingListener,
                               boolean pendingPurchases) {
        // Builds the MobillService and the wrapper first, then registers for developer-provided
        // billing details only when pendingPurchases is true. With false, the
        // developerBillingListener argument is dropped and v returns early.
        this(context,
                createClientConfig(context, appKey, serviceZone),
                createBillingClient(context, pendingPurchases),
                purchasesListener
        );

        if (pendingPurchases) {
            this.developerBillingListener = developerBillingListener;
            billingClient.setDeveloperProvidedBillingListener(this);
        }
    }

    @Override
    public IapPurchase replaceSubscription(Purchase oldPurchase, String newProductId,
                                                  float price, String currency, String paymentSeq)
            throws IapException {
        // Builds a PaymentVerification from the new product id, the old purchase's d() and h(),
        // price, currency, paymentSeq and the service's user id, and returns what
        // executePaymentVerification produces; no thread check is made here.
        return executePaymentVerification(PaymentVerification.builder()
                .setProductId(newProductId)
                .setPurchaseData(oldPurchase.d())
                .setSignature(oldPurchase.h())
                .setPrice(price)
                .setCurrency(currency)
                .setCountryCode(paymentSeq)
                .setTransactionId(getMobillService().getUserId())
                .build());
    }

    @Override
    public IapPurchase requestRefund(Purchase purchase, String productId, String paymentSequence) throws IapException {
        // Builds a PurchaseVerification from the product id, payment sequence and the purchase's
        // d() and h(), then returns executePurchaseVerification's result.
        return executePurchaseVerification(PurchaseVerification.builder()
                .setProductId(productId)
                .setPaymentSequence(paymentSequence)
                .setPurchaseData(purchase.d())
                .setSignature(purchase.h())
                .build());
    }
}
