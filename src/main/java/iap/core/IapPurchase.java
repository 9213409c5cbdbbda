/*
 * Wraps one MobillPurchase and reads almost every field straight from it, adding a read-only map
 * of the server fields that have no getter of their own. Instances come only from from, which
 * copies those unknown fields into string pairs once. The getters then delegate to the held
 * purchase on each call, so only the extras are copied.
 */
package iap.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.mobill.MobillPurchase;

import org.json.JSONException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A purchase as the purchase server verified and recorded it.
 */
public class IapPurchase {
    /**
     * The wrapped server purchase; every getter except the two extras getters reads from it.
     */
    private final MobillPurchase source;
    private final Map<String, String> extras;

    private IapPurchase(@NonNull MobillPurchase source, @NonNull Map<String, String> extras) {
        this.source = source;
        // Wrapped read-only so callers of getExtras cannot change the map that from built; a put
        // through it throws UnsupportedOperationException.
        this.extras = Collections.unmodifiableMap(extras);
    }

    /**
     * The server's fields that have no getter of their own become the extras.
     */
    @NonNull
    public static IapPurchase from(@NonNull MobillPurchase purchase) throws JSONException {
        // A map owned by this purchase alone; a null unknown-field map leaves it empty.
        Map<String, String> extras = new HashMap<>();
        Map<?, ?> unknown = purchase.getUnknownFields();
        if (unknown != null) {
            for (Map.Entry<?, ?> entry : unknown.entrySet()) {
                // Entries with a null key or a null value are skipped. Keys and values become text
                // through String.valueOf, so key 7 with value true becomes "7" -> "true". Two keys
                // with the same text, such as 7 and "7", collapse into one entry, and the one
                // iterated last wins.
                if (entry.getKey() != null && entry.getValue() != null) {
                    extras.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                }
            }
        }
        return new IapPurchase(purchase, extras);
    }

    public String getStoreCode() { return source.getMarketId(); }

    public String getUserId() { return source.getUserId(); }

    public String getPaymentSeq() { return source.getPaymentSeq(); }

    public String getPaymentId() { return source.getPaymentId(); }

    public String getOriginalPaymentId() { return source.getOriginalPaymentId(); }

    public String getLinkedPaymentId() { return source.getLinkedPaymentId(); }

    public String getProductId() { return source.getProductId(); }

    /**
     * The product sequence; "" when the server gave none.
     */
    @NonNull
    public String getProductSeq() {
        String seq = source.getProductSeq();
        // The other string getters pass a null through; this one alone maps null to "".
        return seq == null ? "" : seq;
    }

    public String getProductType() { return source.getProductType(); }

    public float getPrice() { return source.getPrice(); }

    public String getCurrency() { return source.getCurrency(); }

    public String getAccessToken() { return source.getAccessToken(); }

    public String getPurchaseType() { return source.getSpecialPurchaseType(); }

    public long getPurchaseTime() { return source.getPurchaseTimeMillis(); }

    public long getExpiryTime() { return source.getExpiryTimeMillis(); }

    public String getDeveloperPayload() { return source.getDeveloperPayload(); }

    @NonNull
    public Map<String, String> getExtras() { return extras; }

    @Nullable
    public String getExtra(String name) { return extras.get(name); }

    /**
     * The server's text of this purchase.
     */
    public String getPurchaseText() { return source.toString(); }

    @Override
    public String toString() {
        return "IapPurchase{" + source + "}";
    }
}
