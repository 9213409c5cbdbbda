/*
 * An immutable value that adds an encoded profile and a product type to the account id kept by
 * Reservation; toString prints all three.
 */
package app.iap.reservation;

import androidx.annotation.Nullable;

/**
 * A reservation made on the purchase server for a product: its encoded profile and product type.
 */
public class ProductReservation extends Reservation {
    /**
     * ReservationLookup only builds one with a non-empty encodedProfile, though the constructor
     * itself accepts null.
     */
    private final String encodedProfile;
    private final String productType;

    /**
     * No argument is checked; null is stored as given.
     */
    public ProductReservation(@Nullable String accountId, @Nullable String encodedProfile, @Nullable String productType) {
        super(accountId);
        this.encodedProfile = encodedProfile;
        this.productType = productType;
    }

    @Nullable
    public String getEncodedProfile() {
        return encodedProfile;
    }

    @Nullable
    public String getProductType() {
        return productType;
    }

    @Override
    public String toString() {
        return "ProductReservation{accountId=" + getAccountId() + ", encodedProfile=" + encodedProfile + ", productType=" + productType + "}";
    }
}
