package app.iap.legacy;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Purchases that an earlier version stored on the device to be processed later: one entry per
 * purchase, its id mapped to {"purchase": original JSON, "signature": signature}.
 */
public class LegacyPurchaseStore {
    private static final String PREFERENCES = "com.cynovio.android.iap.legacy.purchases";

    private final SharedPreferences preferences;

    public LegacyPurchaseStore(@NonNull Context context) {
        this.preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Entries that cannot be read back into a purchase are left out.
     */
    @NonNull
    public List<Record> getRecords() {
        List<Record> records = new ArrayList<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            Object value = entry.getValue();
            if (!(value instanceof String)) {
                continue;
            }
            try {
                JSONObject json = new JSONObject((String) value);
                Purchase purchase = new Purchase(json.getString("purchase"), json.optString("signature", ""));
                records.add(new Record(entry.getKey(), purchase));
            } catch (JSONException e) {
                // Not a stored purchase.
            }
        }
        return records;
    }

    public void deleteById(@Nullable String id) {
        if (id != null) {
            preferences.edit().remove(id).apply();
        }
    }

    public static class Record {
        private final String id;
        private final Purchase purchase;

        Record(@NonNull String id, @NonNull Purchase purchase) {
            this.id = id;
            this.purchase = purchase;
        }

        public String getId() {
            return id;
        }

        public Purchase getPurchase() {
            return purchase;
        }
    }
}
