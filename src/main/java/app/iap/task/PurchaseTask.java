/*
 * Shared purchase pipeline for the billing tasks: processPurchase takes a Play Billing Purchase,
 * fills in a transaction when none is given, checks the product type and purchase state,
 * acknowledges the purchase, verifies it through verifyTransaction, and for consumable products
 * updates its status and consumes it. When no transaction is passed, resolvePurchaseInfo tries
 * three sources in turn: the account identifiers attached to the purchase, a stored reservation,
 * and finally the product record alone. Reservations are turned into transactions by
 * buildPurchase, which picks the builder by reservation subclass. Errors raised here are logged
 * under PROCESS_PURCHASE before being thrown, except in buildAccountPurchaseInfo, which logs and
 * returns null.
 */
package app.iap.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.google.IapAccount;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.IapProfile;

import org.json.JSONException;

import app.billing2.ProductUtils;
import app.iap.legacy.ReservationFallback;
import app.iap.reservation.Reservation;
import app.iap.reservation.ProductReservation;
import app.iap.reservation.ReservationLookup;
import app.iap.reservation.SubscriptionReservation;
import app.iap.util.Strings;
import app.iap2.PurchaseResult;
import iap.core.IapExceptions;
import iap.core.IapPurchase;
import iap.core.IapProduct;
import transaction.ExtendedTransaction;
import transaction.PurchaseTransaction;
import transaction.StandardTransaction;
import transaction.TransactionBuilder;

/**
 * The {@code PurchaseTask} is the superclass for purchase processing tasks.
 */
abstract class PurchaseTask extends GoogleIapTask {

    PurchaseTask(@NonNull GoogleIapClient client,
                 @NonNull String taskName,
                 @NonNull IapAccount user) {
        super(client, taskName, user);
    }

    /**
     * Rejects any purchase that ProductUtils does not report as purchased, logging
     * INVALID_PURCHASE with the purchase attached before throwing it; because processPurchase
     * calls this before acknowledging, a rejected purchase is never acknowledged or verified.
     */
    private void verifyPurchase(@NonNull Purchase purchase) throws IapException {
        if (!ProductUtils.isPurchased(purchase)) {
            IapException exception = IapExceptions.INVALID_PURCHASE;
            logErrorEvent("PROCESS_PURCHASE", exception, PurchaseResult.newBuilder().billingPurchase(purchase).build());
            throw exception;
        }
    }

    /**
     * Builds a profile-based transaction from a product reservation: the reservation's encoded
     * profile and product type are parsed into an IapProfile, while the product id comes from the
     * purchase itself. A JSONException from parsing is converted, logged under PROCESS_PURCHASE
     * and rethrown as an IapException.
     */
    @WorkerThread
    @NonNull
    StandardTransaction buildGooglePurchase(@NonNull Purchase purchase,
                                            @NonNull ProductReservation reservation) throws IapException {
        IapProfile profile;
        try {
            profile = IapProfile.builder()
                    .setEncodedProfile(reservation.getEncodedProfile())
                    .setProductType(reservation.getProductType())
                    .build();
        } catch (JSONException e) {
            IapException exception = IapExceptions.fromThrowable(e);
            logErrorEvent("PROCESS_PURCHASE", exception, PurchaseResult.newBuilder().billingPurchase(purchase).build());
            throw exception;
        }

        String productId = getPurchaseProductId(purchase);
        IapAccount user = IapAccount.forAccountId(reservation.getAccountId());
        return TransactionBuilder.forProfile(profile)
                .setProductId(productId)
                .setObfuscatedAccountId(user.getObfuscatedAccountId())
                .build();
    }

    /**
     * Dispatches on the reservation's runtime class; a reservation of any other subclass yields
     * null, which resolvePurchaseInfo treats as unresolved, falling through to the product-record
     * path.
     */
    @Nullable
    PurchaseTransaction buildPurchase(@NonNull Purchase purchase, @NonNull Reservation reservation) throws IapException {
        if (reservation instanceof ProductReservation) {
            return buildGooglePurchase(purchase, (ProductReservation) reservation);
        } else if (reservation instanceof SubscriptionReservation) {
            return buildItemPurchase(purchase, (SubscriptionReservation) reservation);
        }
        return null;
    }

    ExtendedTransaction buildItemPurchase(@NonNull Purchase purchase,
                                       @NonNull SubscriptionReservation reservation) throws IapException {
        String productId = getPurchaseProductId(purchase);
        IapAccount user = IapAccount.forAccountId(reservation.getAccountId());
        return TransactionBuilder.forAccount(user)
                .withOrderId(reservation.getOrderId())
                .withSku(productId)
                .withAccountId(reservation.getObfuscatedAccountId())
                .withCurrency(reservation.getCurrency())
                .build();
    }

    @NonNull
    ExtendedTransaction buildDatabasePurchase(@NonNull IapProduct databasePurchase) throws IapException {
        IapAccount user = getUser();
        return TransactionBuilder.forAccount(user)
                .withOrderId(databasePurchase.getProductSeq())
                .withSku(databasePurchase.getProductId())
                .withAccountId(user.getObfuscatedAccountId())
                .withCurrency(databasePurchase.getPriceCurrencyCode())
                .build();
    }

    /**
     * Steps run in a fixed order: resolve the transaction, check the product type, check the
     * purchase state, acknowledge, verify, then for consumables change status and consume. Product
     * type "consumable" in any letter case marks the purchase as consumable.
     */
    @WorkerThread
    @NonNull
    IapPurchase processPurchase(@NonNull Purchase purchase,
                                      @Nullable PurchaseTransaction transaction) throws IapException {
        if (transaction == null) {
            transaction = resolvePurchaseInfo(purchase);
        }

        String productType = transaction.getProductType();
        boolean isConsumable = "CONSUMABLE".equalsIgnoreCase(productType);

        validateProductId(productType);
        verifyPurchase(purchase);

        // Already acknowledged purchases skip this call; a failed acknowledgement is ignored so
        // verification and consumption are still attempted.
        if (!purchase.isAcknowledged()) {
            try {
                acknowledgePurchase(purchase);
            } catch (IapException ignored) {
            }
        }

        IapPurchase result;
        try {
            result = verifyTransaction(purchase, transaction);
        } catch (IapException exception) {
            int errorCode = exception.getResult().getCode();
            // Consumable purchases are still consumed on these verification error codes.
            if ((errorCode == 105 || errorCode == 106) && isConsumable) {
                consumePurchase(purchase);
            }
            // Whatever the code, the same exception is rethrown after any consumption, so the
            // caller still sees the verification failure.
            throw exception;
        }

        // Status is changed before consuming; non-consumable purchases are returned as verified
        // without either step.
        if (isConsumable) {
            changePurchaseStatus(result);
            consumePurchase(purchase);
        }
        return result;
    }

    /**
     * Looks up a reservation in three stages: the primary lookup, then the fallback lookup, and if
     * both return null a fallback reservation is created from the purchase, the current user's
     * account id and the currency of the product record queried by the purchase's product id.
     */
    @Nullable
    Reservation findPurchaseInfo(@NonNull Purchase purchase) throws IapException {
        Reservation reservation = ReservationLookup.find(purchase);
        if (reservation != null) {
            return reservation;
        }

        Reservation fallbackReservation = ReservationFallback.find(purchase);
        if (fallbackReservation != null) {
            return fallbackReservation;
        }

        String productId = getPurchaseProductId(purchase);
        IapProduct databasePurchase = queryProductWithDetails(productId);
        return ReservationFallback.create(purchase, getUser().getAccountId(),
                databasePurchase.getPriceCurrencyCode());
    }

    /**
     * Identifiers embedded in the purchase win over stored reservations, and the product record is
     * used only when neither yields a transaction. Any IapException from the reservation lookups
     * or the product query propagates.
     */
    @NonNull
    PurchaseTransaction resolvePurchaseInfo(@NonNull Purchase purchase) throws IapException {
        PurchaseTransaction transaction = buildAccountPurchaseInfo(purchase);
        if (transaction == null) {
            Reservation reservation = findPurchaseInfo(purchase);
            if (reservation != null) {
                transaction = buildPurchase(purchase, reservation);
            }
        }

        if (transaction != null) {
            return transaction;
        }

        String productId = getPurchaseProductId(purchase);
        return buildDatabasePurchase(queryProductWithDetails(productId));
    }

    /**
     * Returns null, rather than throwing, when the purchase has no account identifiers, when
     * either identifier is null or empty, or when the profile id cannot be decoded; in the last
     * case the error is logged first, and resolvePurchaseInfo then moves on to the reservation
     * path.
     */
    @Nullable
    StandardTransaction buildAccountPurchaseInfo(@NonNull Purchase purchase) throws IapException {
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        if (accountIdentifiers == null) {
            return null;
        }

        String accountId = accountIdentifiers.getObfuscatedAccountId();
        String obfuscatedProfileId = accountIdentifiers.getObfuscatedProfileId();
        if (Strings.isNullOrEmpty(accountId) || Strings.isNullOrEmpty(obfuscatedProfileId)) {
            return null;
        }

        IapProfile iapProfile;
        try {
            // Both a JSON parse failure and an IllegalArgumentException from Base64 decoding land
            // in the catch below.
            iapProfile = IapProfile.fromBase64(obfuscatedProfileId);
        } catch (JSONException | IllegalArgumentException e) {
            IapException exception = IapExceptions.fromThrowable(e);
            logErrorEvent("PROCESS_PURCHASE", exception, PurchaseResult.newBuilder().billingPurchase(purchase).build());
            return null;
        }

        String productId = getPurchaseProductId(purchase);
        return TransactionBuilder.forProfile(iapProfile)
                .setProductId(productId)
                .setObfuscatedAccountId(accountId)
                .build();
    }
}
