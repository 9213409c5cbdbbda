/*
 * Central source of IapException values: each constant or method turns a failure into an IapResult
 * from IapErrors and wraps it. The constants are single shared instances created once when the
 * class loads, so throwing one reuses the same object; the methods make a new exception on each
 * call, except when fromThrowable passes an existing IapException straight through.
 */
package iap.core;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.mobill.MobillException;

/**
 * IapExceptions for the IapErrors results, and for the failures the IAP SDK meets.
 */
public abstract class IapExceptions {
    public static final IapException STORE_CODE_EMPTY = new IapException(IapErrors.STORE_CODE_EMPTY_RESULT);
    public static final IapException PAYMENT_SEQUENCE_EMPTY = new IapException(IapErrors.PAYMENT_SEQUENCE_EMPTY_RESULT);
    public static final IapException PRODUCT_ID_EMPTY = new IapException(IapErrors.PRODUCT_ID_EMPTY_RESULT);
    public static final IapException PRODUCT_SEQUENCE_EMPTY = new IapException(IapErrors.PRODUCT_SEQUENCE_EMPTY_RESULT);
    public static final IapException PRODUCT_TYPE_EMPTY = new IapException(IapErrors.PRODUCT_TYPE_EMPTY_RESULT);
    public static final IapException USER_ID_EMPTY = new IapException(IapErrors.USER_ID_EMPTY_RESULT);
    public static final IapException PRICE_CURRENCY_CODE_NULL = new IapException(IapErrors.PRICE_CURRENCY_CODE_NULL_RESULT);
    public static final IapException ACCESS_TOKEN_NULL = new IapException(IapErrors.ACCESS_TOKEN_EMPTY_RESULT);
    public static final IapException INVALID_PURCHASE = new IapException(IapErrors.PURCHASE_NOT_PROCESSABLE_RESULT);
    public static final IapException UPDATE_PURCHASES_NULL = new IapException(IapErrors.UPDATE_PURCHASES_NULL_RESULT);

    public static final IapException userIdNotRegistered = new IapException(IapErrors.USER_ID_NOT_REGISTERED_RESULT);
    /**
     * Built from a fixed message through fatalErrorWithMessage rather than from a predefined
     * IapErrors result.
     */
    public static final IapException invalidProductPrice = new IapException(IapErrors.fatalErrorWithMessage("Product price must be greater than zero."));

    /**
     * Takes a product type, not an id, and maps it to IapErrors.unsupportedProductType.
     */
    public static IapException invalidProductId(String productType) {
        return new IapException(IapErrors.unsupportedProductType(productType));
    }

    /**
     * A product the purchase server does not offer for sale.
     */
    public static IapException fromProductId(String productId) {
        return new IapException(IapErrors.deactivatedProduct(productId));
    }

    public static IapException fromJsonException(org.json.JSONException cause) {
        return new IapException(IapErrors.developerErrorFrom(cause));
    }

    /**
     * Wraps the given result as it is, with no mapping.
     */
    public static IapException fromResult(IapResult result) {
        return new IapException(result);
    }

    /**
     * An IapException is returned as it is; a MobillException keeps its mapped result; anything
     * else becomes a fatal error with it as the cause.
     */
    public static IapException fromThrowable(Throwable cause) {
        // Order matters: this check must stay ahead of the general case, or an IapException passed
        // in would be wrapped as a fatal error and lose its own result.
        if (cause instanceof IapException) {
            return (IapException) cause;
        }
        if (cause instanceof MobillException) {
            return new IapException(IapErrors.fromMobillException((MobillException) cause));
        }
        return new IapException(IapErrors.fatalFromThrowable(cause));
    }

    /**
     * interrupted and noSuchAlgorithm both go through IapErrors.fatalFrom with the cause; only the
     * cause tells them apart.
     */
    public static IapException interrupted(InterruptedException cause) {
        return new IapException(IapErrors.fatalFrom(cause));
    }

    public static IapException noSuchAlgorithm(Exception cause) {
        return new IapException(IapErrors.fatalFrom(cause));
    }

    /**
     * Uses IapErrors.unregisteredProduct, whereas fromProductId uses deactivatedProduct for the
     * same kind of id argument.
     */
    public static IapException productNotFound(String productId) {
        return new IapException(IapErrors.unregisteredProduct(productId));
    }

    /**
     * newMissingField and newInvalidPurchase both build a fatal result from the message text
     * alone; newParseError, like the fallback case of fromThrowable, keeps the throwable instead.
     */
    public static IapException newMissingField(String message) {
        return new IapException(IapErrors.fatalErrorWithMessage(message));
    }

    public static IapException newParseError(Throwable cause) {
        return new IapException(IapErrors.fatalFromThrowable(cause));
    }

    public static IapException newInvalidPurchase(String message) {
        return new IapException(IapErrors.fatalErrorWithMessage(message));
    }
}
