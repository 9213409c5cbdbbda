package app.iap.reservation;

import androidx.annotation.Nullable;

/**
 * A purchase recorded without a server reservation: the store order, the obfuscated account and
 * the currency it was bought in.
 */
public class SubscriptionReservation extends Reservation {
    private final String orderId;
    private final String obfuscatedAccountId;
    /**
     * May be null: ReservationFallback.create passes its currency argument on unchecked, while
     * find only calls it with a non-empty one.
     */
    private final String currency;

    public SubscriptionReservation(@Nullable String accountId, @Nullable String orderId,
                                   @Nullable String obfuscatedAccountId, @Nullable String currency) {
        super(accountId);
        this.orderId = orderId;
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.currency = currency;
    }

    @Nullable
    public String getOrderId() {
        return orderId;
    }

    @Nullable
    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    @Nullable
    public String getCurrency() {
        return currency;
    }

    @Override
    public String toString() {
        return "SubscriptionReservation{accountId=" + getAccountId() + ", orderId=" + orderId
                + ", obfuscatedAccountId=" + obfuscatedAccountId + ", currency=" + currency + "}";
    }
}
