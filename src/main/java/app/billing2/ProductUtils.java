/*
 * Converts Play Billing ProductDetails and Purchase objects into the app's IapProduct values and
 * answers questions about them. createProductInfo sets the shared fields, then fills subscription
 * pricing when the product has any subscription offer and one-time pricing otherwise.
 * hasSubscriptionOffers is the one test that every branching method here uses to choose between
 * those two paths. The pricing and token helpers read only the first subscription offer. The
 * purchase helpers check purchase state and extract the single product ID and the profile's
 * payment sequence, raising IapException from IapExceptions factories on missing or malformed
 * data.
 */
package app.billing2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.google.IapProfile;

import app.billing.StoreUtils;
import util.StringUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

import iap.core.IapExceptions;
import iap.core.IapProduct;
import iap.core.IapPurchase;

public abstract class ProductUtils
{
	/**
	 * The builder is seeded from context. The three setters then take their values from
	 * productDetails before the pricing branch below adds the price fields.
	 */
	public static IapProduct createProductInfo(@NonNull IapProduct context,
		@NonNull ProductDetails productDetails)
	{
		IapProduct.Builder builder = new IapProduct.Builder(context)
			.setProductId(productDetails.d())
			.setProductTitle(productDetails.g())
			.setProductDescription(productDetails.a());

		if (hasSubscriptionOffers(productDetails)) {
			fillSubscriptionPricing(productDetails.f(), builder);
		} else {
			fillOneTimePurchase(productDetails, builder);
		}

		return builder.build();
	}

	/**
	 * When b() returns null, no price field is set here. The empty subscription and trial periods
	 * mark the result as a non-subscription product.
	 */
	private static void fillOneTimePurchase(ProductDetails productDetails, IapProduct.Builder builder)
	{
		ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails =
			productDetails.b();

		if (oneTimePurchaseOfferDetails != null) {
			builder.setPrice(StoreUtils.microsToPrice(oneTimePurchaseOfferDetails.c()))
				.setPriceAmountMicros(oneTimePurchaseOfferDetails.c())
				.setPriceCurrencyCode(oneTimePurchaseOfferDetails.d())
				.setLocalizedPrice(oneTimePurchaseOfferDetails.a())
				.setSubscriptionPeriod("")
				.setFreeTrialPeriod("");
		}
	}

	/**
	 * The list must be non-empty, because get(0) throws otherwise; createProductInfo only calls
	 * this after hasSubscriptionOffers. The last infinitely recurring phase supplies the price,
	 * and the last zero-priced non-recurring phase supplies the trial. For example, phases [c()=0
	 * finite, c()=990000 infinite] give a price of 990000 and take the trial period from the first
	 * phase's a().
	 */
	private static void fillSubscriptionPricing(
		List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList,
		IapProduct.Builder builder)
	{
		ProductDetails.SubscriptionOfferDetails offerDetails = subscriptionOfferDetailsList.get(0);
		List<ProductDetails.PricingPhase> pricingPhases = offerDetails.c().a();

		String freeTrialPeriod = null;
		ProductDetails.PricingPhase recurringPhase = null;

		for (ProductDetails.PricingPhase pricingPhase : pricingPhases) {
			if (pricingPhase.e() == ProductDetails.RecurrenceMode.INFINITE_RECURRING) {
				// A billing period that renews indefinitely.
				recurringPhase = pricingPhase;

			} else if (pricingPhase.c() == 0) {
				// A free pricing phase.
				freeTrialPeriod = pricingPhase.a();
			}
		}

		// For example, with phases [paid finite, paid finite] and no infinite one, the later
		// finite phase supplies the price.
		if (recurringPhase == null && !pricingPhases.isEmpty()) {
			// Falls back to the last of the pricing phases.
			recurringPhase = pricingPhases.get(pricingPhases.size() - 1);
		}

		// recurringPhase is null only when the phase list is empty. In that case no price fields
		// are set, but the trial period below is still written.
		if (recurringPhase != null) {
			builder.setPrice(StoreUtils.microsToPrice(recurringPhase.c()))
				.setPriceAmountMicros(recurringPhase.c())
				.setPriceCurrencyCode(recurringPhase.d())
				.setLocalizedPrice(recurringPhase.b())
				.setSubscriptionPeriod(recurringPhase.a());
		}

		// An empty string, never null, means that no free phase was found.
		builder.setFreeTrialPeriod(freeTrialPeriod == null ? "" : freeTrialPeriod);
	}

	public static boolean isPending(@NonNull Purchase purchase)
	{
		return purchase.f() == Purchase.PurchaseState.PENDING;
	}

	/**
	 * The comparison ignores case, so "promo" and "PROMO" both match. A null purchase type yields
	 * false.
	 */
	public static boolean isPromotion(@NonNull IapPurchase purchase)
	{
		return "Promo".equalsIgnoreCase(purchase.getPurchaseType());
	}

	@Nullable
	public static String getOneTimeOfferToken(@NonNull ProductDetails productDetails)
	{
		ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.b();
		return offerDetails != null ? offerDetails.b() : null;
	}

	/**
	 * Auto-renewing types map to SUBS and the other listed types map to INAPP. Any other string
	 * throws IllegalArgumentException, including a listed name written in different case. A null
	 * productType throws NullPointerException from the string switch.
	 */
	public static String toRequestType(@NonNull String productType)
	{
		switch (productType) {
			case "AUTO_RENEWABLE":
			case "CONSUMABLE_AUTO_RENEWABLE":
				return BillingClient.ProductType.SUBS;
			case "CONSUMABLE":
			case "NON_CONSUMABLE":
			case "NON_RENEWABLE":
				return BillingClient.ProductType.INAPP;
			default:
				throw new IllegalArgumentException("Unsupported product type(" + productType + ").");
		}
	}

	public static boolean isPurchased(@NonNull Purchase purchase)
	{
		return purchase.f() == Purchase.PurchaseState.PURCHASED;
	}

	/**
	 * True only when c() is empty and the state is PURCHASED. A purchased item with a non-empty
	 * c() is excluded.
	 */
	public static boolean isPurchasedOrder(@NonNull Purchase purchase)
	{
		return StringUtils.isEmpty(purchase.c()) && isPurchased(purchase);
	}

	/**
	 * Counts distinct a() values across all offers, so offers that share a value count once. For
	 * example, values [x, x, y] give 2. A product with no offers gives 0.
	 */
	public static int countSubscriptionOffers(@NonNull ProductDetails productDetails)
	{
		if (!hasSubscriptionOffers(productDetails)) {
			return 0;
		}

		Set<String> tags = new HashSet<>();
		for (ProductDetails.SubscriptionOfferDetails offerDetails :
			productDetails.f())
		{
			tags.add(offerDetails.a());
		}
		return tags.size();
	}

	public static boolean hasSubscriptionOffers(@NonNull ProductDetails productDetails)
	{
		List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList =
			productDetails.f();

		return (subscriptionOfferDetailsList != null && !subscriptionOfferDetailsList.isEmpty());
	}

	/**
	 * Because this relies on the distinct count, several offers that all share one a() value still
	 * give false.
	 */
	public static boolean hasMultipleOffers(@NonNull ProductDetails productDetails)
	{
		return countSubscriptionOffers(productDetails) > 1;
	}

	/**
	 * Throws instead of returning null, so callers must check hasSubscriptionOffers first when the
	 * product may be a one-time purchase. Only the first offer's token is ever returned.
	 */
	public static String getSubscriptionOfferToken(@NonNull ProductDetails productDetails)
	{
		if (!hasSubscriptionOffers(productDetails)) {
			throw new IllegalStateException(
				"SubscriptionOfferDetails is missing for product: " + productDetails.d());
		}

		return productDetails.f().get(0).b();
	}

	/**
	 * For a subscription, returns the first phase whose c() is positive, which skips free phases.
	 * For example, [0, 990000, 990000] gives 990000. Returns 0 when every phase is free, when
	 * there are no phases, or when a one-time product has no offer details.
	 */
	public static long getFirstPriceMicros(@NonNull ProductDetails productDetails)
	{
		if (hasSubscriptionOffers(productDetails)) {
			List<ProductDetails.PricingPhase> phases = productDetails.f().get(0).c().a();
			for (ProductDetails.PricingPhase phase : phases) {
				if (phase.c() > 0) {
					return phase.c();
				}
			}
		} else {
			ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.b();
			if (offerDetails != null) {
				return offerDetails.c();
			}
		}

		return 0;
	}

	/**
	 * Missing identifiers or a missing encoded value each raise a missing-field IapException. A
	 * JSONException or IllegalArgumentException from IapProfile.fromBase64 is wrapped in a
	 * parse-error IapException.
	 */
	@NonNull
	public static String getProfileId(@NonNull Purchase purchase) throws IapException
	{
		AccountIdentifiers accountIdentifiers = purchase.a();
		if (accountIdentifiers == null) {
			throw IapExceptions.newMissingField("AccountIdentifiers is null");
		}

		String encodedProfileId = accountIdentifiers.b();
		if (encodedProfileId == null) {
			throw IapExceptions.newMissingField("ObfuscatedProfileId is null");
		}

		IapProfile profile;
		try {
			profile = IapProfile.fromBase64(encodedProfileId);
		} catch (JSONException | IllegalArgumentException e) {
			throw IapExceptions.newParseError(e);
		}

		return profile.getPaymentSequence();
	}

	/**
	 * Requires exactly one product ID; an empty list and a list with several IDs both throw
	 * invalid-purchase errors. The catch-all also catches those errors and rethrows them, like any
	 * other failure, unchanged through sneakyThrow, so nothing gets wrapped.
	 */
	@NonNull
	public static String getProductId(@NonNull Purchase purchase) throws IapException
	{
		try {
			List<String> productIds = purchase.e();
			if (productIds.isEmpty()) {
				throw IapExceptions.newInvalidPurchase("The list of product IDs in the purchase object is empty.");
			}
			if (productIds.size() > 1) {
				throw IapExceptions.newInvalidPurchase("The purchase object must have only one product ID.");
			}

			return productIds.get(0);
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T
	{
		throw (T) throwable;
	}
}
