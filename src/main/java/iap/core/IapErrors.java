/*
 * Builds the IapResult values used as outcomes across the billing code. Fixed conditions are
 * prebuilt once as shared constants, each pairing a code with a fixed message. Conditions that
 * carry a product ID, product type or Throwable are built fresh by static helpers. Every path goes
 * through the two private factories create and createWithCause. fromMobillException brings
 * MobillException codes into this code space through ErrorCodeMapper.
 */
package iap.core;

import app.error.ErrorCodeMapper;

import com.cynovio.android.iap.mobill.MobillException;

/**
 * Declared abstract and holds only static members, so it is used through its statics rather than
 * through instances.
 */
public abstract class IapErrors {

    /**
     * Each constant is one shared instance. Where messageForCode has a case for the same code, the
     * text is repeated: NOT_CONNECTED_RESULT and messageForCode(-1) both read Store service is not
     * connected.
     */
    public static final IapResult FEATURE_NOT_SUPPORTED_RESULT = create(IapResult.FEATURE_NOT_SUPPORTED, "Requested feature is not supported.");
    public static final IapResult NOT_CONNECTED_RESULT = create(IapResult.NOT_CONNECTED, "Store service is not connected.");
    public static final IapResult SERVICE_UNAVAILABLE_RESULT = create(IapResult.SERVICE_UNAVAILABLE, "Service is unavailable.");
    public static final IapResult ALREADY_OWNED_RESULT = create(IapResult.ALREADY_OWNED, "Failure to purchase since product is already owned.");
    public static final IapResult SUCCESS_RESULT = create(IapResult.SUCCESS, "Success.");
    public static final IapResult USER_ID_NOT_REGISTERED_RESULT = create(IapResult.USER_ID_NOT_REGISTERED, "User ID is not registered.");

    public static final IapResult PURCHASE_PENDING_RESULT = create(IapResult.PURCHASE_PENDING, "Purchase is pending.");
    /**
     * Carries the DEVELOPER_ERROR code (5) rather than a purchase-specific code. Callers switching
     * on getCode() therefore see an in-progress purchase as a developer error, and only the
     * message tells them apart.
     */
    public static final IapResult PURCHASE_IN_PROGRESS_RESULT = create(IapResult.DEVELOPER_ERROR, "Purchase in progress.");
    /**
     * Likewise reports the generic FATAL_ERROR code (6) and is distinguished only by its message.
     */
    public static final IapResult PURCHASE_NOT_PROCESSABLE_RESULT = create(IapResult.FATAL_ERROR, "Purchase cannot be processed.");

    /**
     * All of these validation results share DEVELOPER_ERROR and differ only in message, one per
     * required field.
     */
    public static final IapResult PACKAGE_NAME_EMPTY_RESULT =
            create(IapResult.DEVELOPER_ERROR, "Package name cannot be null or empty.");
    public static final IapResult STORE_CODE_EMPTY_RESULT =
            create(IapResult.DEVELOPER_ERROR, "Store code cannot be null or empty.");
    public static final IapResult USER_ID_EMPTY_RESULT =
            create(IapResult.DEVELOPER_ERROR, "User ID cannot be null or empty.");
    public static final IapResult PRODUCT_ID_EMPTY_RESULT =
            create(IapResult.DEVELOPER_ERROR, "Product ID cannot be null or empty.");
    public static final IapResult PRODUCT_TYPE_EMPTY_RESULT =
            create(IapResult.DEVELOPER_ERROR, "Product type cannot be null or empty.");
    public static final IapResult PRODUCT_TITLE_EMPTY_RESULT =
            create(IapResult.DEVELOPER_ERROR, "Product title cannot be null or empty.");
    public static final IapResult PRODUCT_SEQUENCE_EMPTY_RESULT =
            create(IapResult.DEVELOPER_ERROR, "Product sequence cannot be null or empty.");
    public static final IapResult PRICE_CURRENCY_CODE_NULL_RESULT =
            create(IapResult.DEVELOPER_ERROR, "Price currency code cannot be null.");
    public static final IapResult PAYMENT_SEQUENCE_EMPTY_RESULT =
            create(IapResult.DEVELOPER_ERROR, "Payment sequence cannot be null or empty.");
    public static final IapResult ORDER_ID_EMPTY_RESULT =
            create(IapResult.DEVELOPER_ERROR, "Order ID cannot be null or empty.");

    public static final IapResult ACCESS_TOKEN_EMPTY_RESULT =
            create(IapResult.DEVELOPER_ERROR, "Access token cannot be null or empty.");

    public static final IapResult PURCHASE_STATUS_EMPTY_RESULT =
            create(IapResult.DEVELOPER_ERROR, "Purchase status cannot be null or empty.");
    public static final IapResult UPDATE_PURCHASES_NULL_RESULT =
            create(IapResult.DEVELOPER_ERROR, "Update purchases can't be null.");

    private static IapResult create(int code, String message) {
        return new IapResult(code, message);
    }

    private static IapResult createWithCause(int code, String message, Throwable cause) {
        return new IapResult(code, message, cause);
    }

    /**
     * Keeps the caller's message and attaches cause. developerErrorFrom differs by copying
     * cause.getMessage() instead.
     */
    public static IapResult developerErrorWithCause(String message, Throwable cause) {
        return createWithCause(IapResult.DEVELOPER_ERROR, message, cause);
    }

    public static IapResult fatalErrorWithMessage(String message) {
        return create(IapResult.FATAL_ERROR, message);
    }

    /**
     * The message is taken from cause.getMessage(), so cause must be non-null. A Throwable without
     * a message gives a result whose message is null.
     */
    public static IapResult fatalFrom(Throwable cause) {
        return createWithCause(IapResult.FATAL_ERROR, cause.getMessage(), cause);
    }

    public static IapResult developerErrorFrom(Throwable cause) {
        return createWithCause(IapResult.DEVELOPER_ERROR, cause.getMessage(), cause);
    }

    public static IapResult fatalFromThrowable(Throwable cause) {
        return createWithCause(IapResult.FATAL_ERROR, cause.getMessage(), cause);
    }

    /**
     * All three product helpers use PRODUCT_UNAVAILABLE and embed their argument in the message.
     * For example, deactivatedProduct("gem_100") gives Product("gem_100") is deactivated. A null
     * argument appears as the text null.
     */
    public static IapResult deactivatedProduct(String productId) {
        return create(IapResult.PRODUCT_UNAVAILABLE, String.format("Product(\"%s\") is deactivated.", productId));
    }

    public static IapResult unregisteredProduct(String productId) {
        return create(IapResult.PRODUCT_UNAVAILABLE, "\"" + productId + "\" is the unregistered product ID.");
    }

    public static IapResult unsupportedProductType(String productType) {
        return create(IapResult.PRODUCT_UNAVAILABLE, String.format("Product type(\"%s\") is not supported.", productType));
    }

    /**
     * Creates {@link IapResult} from {@link MobillException}.
     *
     * @param e {@link MobillException}
     * @return {@link IapResult}.
     */
    public static IapResult fromMobillException(MobillException e) {
        // ErrorCodeMapper translates the Mobill result code, and messageForCode then chooses the
        // message from the mapped code. The exception's own text therefore survives only as the
        // cause. A mapped code with no case in messageForCode yields Unknown error.
        final int code = ErrorCodeMapper.mapErrorCode(e.getResult().getCode());
        final String message = IapResult.messageForCode(code);
        return createWithCause(code, message, e);
    }
}
