/*
 * Obtains a GamebasePurchasable for a given platform type by delegating to PurchaseFactory, and
 * holds the store code strings.
 */
package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ReflectionException;

import purchase.PurchaseFactory;
import purchase.PurchasePlatformType;

public class PurchaseProvider {
	/**
	 * Any ReflectionException from the factory reaches the caller unchanged.
	 */
	public static GamebasePurchasable newPurchasable(PurchasePlatformType purchasePlatformType) throws ReflectionException {
		return PurchaseFactory.create(purchasePlatformType);
	}

	/**
	 * Store codes are plain strings, so they must be compared with equals rather than ==.
	 */
	public static class StoreCode {
		public static final String APPLE = "AS";
		public static final String GOOGLE = "GG";
		public static final String GALAXY = "GALAXY";
		public static final String ONESTORE = "ONESTORE";
		public static final String HUAWEI = "HUAWEI";
		public static final String ONEMP = "ONEMP";
		public static final String MYCARD = "MYCARD";
	}
}
