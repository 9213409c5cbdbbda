package app.iap.reservation;

import androidx.annotation.Nullable;

/**
 * A reservation recorded on the device for a store purchase: the account it was made for.
 */
public abstract class Reservation {
    private final String accountId;

    protected Reservation(@Nullable String accountId) {
        this.accountId = accountId;
    }

    @Nullable
    public String getAccountId() {
        return accountId;
    }
}
