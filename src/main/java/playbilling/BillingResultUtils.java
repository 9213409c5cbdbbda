/*
 * Success means a non-null result whose c() value equals BillingClient.BillingResponseCode.OK; a
 * null result is never a success.
 */
package playbilling;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

/**
 * Reads Play Billing results.
 */
public final class BillingResultUtils {
    private BillingResultUtils() {}

    public static boolean isSuccessful(@Nullable BillingResult result) {
        return result != null && result.c() == BillingClient.BillingResponseCode.OK;
    }
}
