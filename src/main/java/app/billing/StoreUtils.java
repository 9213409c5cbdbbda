package app.billing;

import android.content.Context;

import com.cynovio.android.iap.IapException;

import iap.core.IapErrors;
import iap.core.IapProduct;
import util.LocaleUtils;
import util.StringUtils;

import device.DeviceUtils;

/**
 * Store helpers: prices, product kinds, and the country the store user buys in.
 */
public abstract class StoreUtils {
    private static final float MICROS = 1_000_000f;

    /**
     * For example 990000 micros gives 0.99.
     */
    public static float microsToPrice(long micros) {
        return micros / MICROS;
    }

    /**
     * A price text such as "0.99"; missing or unreadable text is an IapException.
     */
    public static float parsePrice(String price) throws IapException {
        if (StringUtils.isBlank(price)) {
            throw new IapException(IapErrors.fatalErrorWithMessage("Price is missing."));
        }
        try {
            return Float.parseFloat(price.trim());
        } catch (NumberFormatException e) {
            throw new IapException(IapErrors.developerErrorWithCause("Price(\"" + price + "\") is not a number.", e));
        }
    }

    /**
     * A price already read; a negative or non-finite one is an IapException.
     */
    public static float parsePrice(float price) throws IapException {
        if (price < 0f || Float.isNaN(price) || Float.isInfinite(price)) {
            throw new IapException(IapErrors.fatalErrorWithMessage("Price(" + price + ") is not valid."));
        }
        return price;
    }

    public static boolean isInAppProduct(IapProduct product) {
        String type = product.getProductType();
        return "CONSUMABLE".equalsIgnoreCase(type)
                || "NON_CONSUMABLE".equalsIgnoreCase(type)
                || "NON_RENEWABLE".equalsIgnoreCase(type);
    }

    public static boolean isSubscriptionProduct(IapProduct product) {
        return "AUTO_RENEWABLE".equalsIgnoreCase(product.getProductType());
    }

    public static boolean isSubscriptionWithPlans(IapProduct product) {
        return "CONSUMABLE_AUTO_RENEWABLE".equalsIgnoreCase(product.getProductType());
    }

    /**
     * The country the store user buys in: the device's, else the locale's, else "ZZ".
     */
    public static String getStoreUserId(Context context) {
        String country = DeviceUtils.getCountryCode(context);
        if (StringUtils.isNullOrEmpty(country)) {
            country = LocaleUtils.getCountryCode();
        }
        if (StringUtils.isNullOrEmpty(country)) {
            country = "ZZ";
        }
        return country;
    }
}
