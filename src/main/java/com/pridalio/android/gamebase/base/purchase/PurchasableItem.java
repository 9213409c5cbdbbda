/*
 * Value object for one store product, filled from JSON by ValueObject.fromJson. from returns null
 * for null or empty input or when parsing throws, so callers must check the result.
 */
package com.pridalio.android.gamebase.base.purchase;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.resource.TextUtils2;

public class PurchasableItem extends ValueObject {
	@NonNull
	public String marketItemId;
	public String gamebaseProductId;
	@NonNull
	public String productType;
	public long itemSeq;
	public String itemName;
	public String localizedTitle;
	public String localizedDescription;
	public float price;
	public String localizedPrice;
	public String currency;
	public boolean isActive;

	/**
	 * Any exception during parsing is swallowed, so a malformed string cannot be told apart from
	 * an empty one.
	 */
	public static PurchasableItem from(final String json) {
		if (TextUtils2.isNullOrEmpty(json)) {
			return null;
		}
		try {
			return fromJson(json, PurchasableItem.class);
		} catch (Exception e) {
			return null;
		}
	}
}
