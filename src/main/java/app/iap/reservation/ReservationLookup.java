package app.iap.reservation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finds the server reservation a store purchase was made from, where the purchase carries it in
 * its developer payload (a JSON object with "accountId", "encodedProfile" and "productType").
 */
public final class ReservationLookup {
    private ReservationLookup() {}

    /**
     * Null when the payload is missing, is not JSON, or names no encoded profile.
     */
    @Nullable
    public static Reservation find(@NonNull Purchase purchase) {
        String payload = purchase.b();
        if (payload == null || payload.isEmpty()) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(payload);
            String encodedProfile = json.optString("encodedProfile", null);
            if (encodedProfile == null || encodedProfile.isEmpty()) {
                return null;
            }
            return new ProductReservation(json.optString("accountId", null), encodedProfile,
                    json.optString("productType", null));
        } catch (JSONException e) {
            return null;
        }
    }
}
