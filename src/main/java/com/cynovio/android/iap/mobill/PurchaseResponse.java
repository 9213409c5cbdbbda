/*
 * Parses a purchase response and wraps its result object in a MobillPurchase on demand.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import org.json.JSONException;

class PurchaseResponse extends MobillResponse {
    PurchaseResponse(@NonNull String rawBody) throws JSONException {
        super(rawBody);
    }

    MobillPurchase getPurchase() {
        try {
            // A missing or non-object result throws JSONException, which rethrow passes on without
            // wrapping.
            return new MobillPurchase(getRoot().getJSONObject("result"));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
