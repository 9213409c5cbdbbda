/*
 * Receipt for one purchase, parsed from JSON through ValueObject.fromJson. It exposes
 * PurchaseInfo, whose getters and setters read and write the public fields directly. from yields
 * null for a null or empty string, or when parsing throws.
 */
package com.pridalio.android.gamebase.base.purchase;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.resource.TextUtils2;

import java.util.Map;

import purchase.PurchaseInfo;

public class PurchasableReceipt extends ValueObject implements PurchaseInfo {
	public String gamebaseProductId;
	@NonNull
	public String userId;
	@NonNull
	public String storeCode;
	public String purchaseToken;
	@NonNull
	public String paymentSeq;
	public String paymentId;
	@NonNull
	public String marketItemId;
	@NonNull
	public String productType;
	public float price;
	@NonNull
	public String currency;
	public long purchaseTime;
	public long expiryTime;
	public long itemSeq;
	public String payload;
	public String purchaseType;
	public String originalPaymentId;
	public Map<String, String> extras;

	@Override
	@NonNull
	public String getUserId() {
		return userId;
	}

	/**
	 * Lets a caller fill in or replace the user id on a receipt after it has been parsed.
	 */
	@Override
	public void setUserId(@NonNull String userId) {
		this.userId = userId;
	}

	@Override
	@NonNull
	public String getMarketItemId() {
		return marketItemId;
	}

	@Override
	public String getGamebaseProductId() {
		return gamebaseProductId;
	}

	/**
	 * Writes the same public field that JSON parsing fills, so calling this overrides the parsed
	 * value.
	 */
	@Override
	public void setGamebaseProductId(String gamebaseProductId) {
		this.gamebaseProductId = gamebaseProductId;
	}

	/**
	 * Callers must handle null: it is returned for null or empty input and for any parse
	 * exception.
	 */
	public static PurchasableReceipt from(final String json) {
		if (TextUtils2.isNullOrEmpty(json)) {
			return null;
		}
		try {
			return fromJson(json, PurchasableReceipt.class);
		} catch (Exception e) {
			return null;
		}
	}
}
