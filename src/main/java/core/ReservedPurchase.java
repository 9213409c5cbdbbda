package core;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.google.IapProfile;
import com.cynovio.android.iap.mobill.MobillReservation;

/**
 * A purchase reserved on the purchase server before the store flow starts: its payment sequence,
 * the reservation token that identifies the transaction, and the encoded profile (product type and
 * payment sequence) that travels with the store purchase.
 */
public class ReservedPurchase {
    private final String productId;
    private final String productType;
    private final MobillReservation reservation;

    public ReservedPurchase(@NonNull String productId, @NonNull String productType, @NonNull MobillReservation reservation) {
        this.productId = productId;
        this.productType = productType;
        this.reservation = reservation;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getPaymentSeq() {
        return reservation.getPaymentSeq();
    }

    public String getTransactionId() {
        return reservation.getAccessToken();
    }

    public String getEncodedProfile() {
        return IapProfile.builder()
                .setProductType(productType)
                .setPaymentSequence(reservation.getPaymentSeq())
                .build()
                .getEncodedProfile();
    }

    /**
     * The server's text of the reservation.
     */
    public String getReservationText() {
        return reservation.toString();
    }

    @Override
    public String toString() {
        return "ReservedPurchase{productId=" + productId + ", productType=" + productType + ", " + reservation + "}";
    }
}
