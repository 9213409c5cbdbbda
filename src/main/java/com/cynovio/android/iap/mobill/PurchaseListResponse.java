/*
 * Parses a response whose result is a JSON array and turns each element into a MobillPurchase,
 * keeping array order.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

class PurchaseListResponse extends MobillResponse {
    PurchaseListResponse(@NonNull String rawBody) throws JSONException {
        super(rawBody);
    }

    List getPurchases() {
        try {
            // A missing result array or a non-object element throws JSONException through rethrow;
            // an empty array gives an empty list.
            JSONArray itemArray = getRoot().getJSONArray("result");
            List result = new ArrayList();
            for (int i = 0; i < itemArray.length(); i++) {
                result.add(new MobillPurchase(itemArray.getJSONObject(i)));
            }
            return result;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so the original exception escapes
        // unwrapped.
        throw (T) thrown;
    }
}
