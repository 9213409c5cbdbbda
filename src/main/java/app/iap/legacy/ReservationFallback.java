package app.iap.legacy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.google.IapAccount;

import com.cynovio.android.iap.IapException;
import org.json.JSONException;
import org.json.JSONObject;

import app.iap.reservation.Reservation;
import app.iap.reservation.SubscriptionReservation;

/**
 * The record of a purchase that has no server reservation: read from the purchase's developer
 * payload when an earlier version wrote one there ("accountId", "currency"), or made for the
 * account that the purchase is processed for.
 */
public final class ReservationFallback {
    private ReservationFallback() {}

    @Nullable
    public static Reservation find(@NonNull Purchase purchase) {
        String payload = purchase.b();
        if (payload == null || payload.isEmpty()) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(payload);
            String accountId = json.optString("accountId", null);
            String currency = json.optString("currency", null);
            if (accountId == null || accountId.isEmpty() || currency == null || currency.isEmpty()) {
                return null;
            }
            return create(purchase, accountId, currency);
        } catch (JSONException | IapException e) {
            return null;
        }
    }

    @NonNull
    public static Reservation create(@NonNull Purchase purchase, @NonNull String accountId, @Nullable String currency) throws IapException {
        return new SubscriptionReservation(accountId, purchase.getOrderId(),
                IapAccount.forAccountId(accountId).getObfuscatedAccountId(), currency);
    }
}
