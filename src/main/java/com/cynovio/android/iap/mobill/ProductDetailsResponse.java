/*
 * Parses a product details response and wraps its result object in a ProductDetailsResult on
 * demand.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import org.json.JSONException;

class ProductDetailsResponse extends MobillResponse {
    ProductDetailsResponse(@NonNull String rawBody) throws JSONException {
        super(rawBody);
    }

    ProductDetailsResult getProductDetail() {
        try {
            // A missing or non-object result throws JSONException, which rethrow sends on
            // unchecked and unwrapped.
            return new ProductDetailsResult(getRoot().getJSONObject("result"));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
