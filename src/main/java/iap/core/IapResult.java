/*
 * Represents the outcome of a billing operation as an integer code, a message and an optional
 * Throwable cause, all fixed at construction. Only code 0 (SUCCESS) counts as success; every other
 * code, PURCHASE_PENDING included, is a failure. The static messageForCode supplies default texts
 * per code, and IapErrors uses it when building results from mapped codes. The JSON helpers
 * serialise the three fields, and toString is built on them.
 */
package iap.core;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class IapResult {

    /**
     * Codes fall into ranges: small non-negative values for general outcomes, negative values for
     * connection and timeout conditions, the 100s for purchase state, the 300s and 500s for the
     * store-specific groups named here, and 9999 as the catch-all.
     */
    public static final int SUCCESS = 0;
    public static final int USER_CANCELED = 1;
    public static final int SERVICE_UNAVAILABLE = 2;
    public static final int API_VERSION_NOT_SUPPORTED = 3;
    public static final int PRODUCT_UNAVAILABLE = 4;
    public static final int DEVELOPER_ERROR = 5;
    public static final int FATAL_ERROR = 6;
    public static final int ALREADY_OWNED = 7;
    public static final int NOT_OWNED = 8;
    public static final int USER_ID_NOT_REGISTERED = 9;
    public static final int PURCHASE_PENDING = 10;
    public static final int NETWORK_ERROR = 12;
    public static final int FEATURE_NOT_SUPPORTED = -2;
    public static final int NOT_CONNECTED = -1;
    public static final int TIMEOUT = -3;

    public static final int APP_NOT_ACTIVE = 101;

    /**
     * This code has no case in messageForCode, so its message comes out as Unknown error.
     */
    @Deprecated
    public static final int DEPRECATED_CODE = 102;

    public static final int PURCHASE_VERIFICATION_FAILED = 103;
    public static final int PURCHASE_ALREADY_CONSUMED = 104;
    public static final int PURCHASE_ALREADY_REFUNDED = 105;
    public static final int PURCHASE_LIMIT_EXCEEDED = 106;


    public static final int ONESTORE_NOT_LOGGED_IN = 301;
    public static final int ONESTORE_NOT_UPDATED = 302;

    public static final int ABNORMAL_PURCHASE_REQUEST = 303;
    public static final int PURCHASE_REQUEST_FAILED = 304;

    public static final int GALAXY_NOT_LOGGED_IN = 501;
    public static final int GALAXY_NOT_UPDATED = 502;
    public static final int GALAXY_PURCHASE_FAILED = 504;
    public static final int GALAXY_SERVICE_DENIED = 505;

    public static final int UNDEFINED_ERROR = 9999;

    private final int code;
    private final String message;
    /**
     * Null when the two-argument constructor is used.
     */
    private final Throwable cause;

    public IapResult(int code, String message, Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    public IapResult(int code, String message) {
        this(code, message, null);
    }

    public Throwable getCause() {
        return cause;
    }

    public int getCode() {
        return code;
    }

    @NonNull
    public String getMessage() {
        return message;
    }

    /**
     * Defined as the negation of isSuccess, so the two can never disagree.
     */
    public boolean isFailure() {
        return !isSuccess();
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    /**
     * Maps a code to a fixed English message through an exact-match switch. Codes with no case,
     * such as PURCHASE_PENDING (10) or DEPRECATED_CODE (102), fall to default and return Unknown
     * error. UNDEFINED_ERROR (9999) has its own text, Undefined error.
     */
    public static String messageForCode(int biCode) {
        switch (biCode) {
            case FEATURE_NOT_SUPPORTED:
                return "Requested feature is not supported.";
            case NOT_CONNECTED:
                return "Store service is not connected.";
            case TIMEOUT:
                return "Timeout communicating with service.";
            case SUCCESS:
                return "Success.";
            case USER_CANCELED:
                return "User canceled.";
            case SERVICE_UNAVAILABLE:
                return "Service is unavailable.";
            case API_VERSION_NOT_SUPPORTED:
                return "API version is not supported.";
            case PRODUCT_UNAVAILABLE:
                return "Requested product is unavailable.";
            case DEVELOPER_ERROR:
                return "Developer error.";
            case FATAL_ERROR:
                return "Fatal error during the API action.";
            case ALREADY_OWNED:
                return "Failure to purchase since product is already owned.";
            case NOT_OWNED:
                return "Failure to consume since product is not owned.";
            case USER_ID_NOT_REGISTERED:
                return "User ID is not registered.";
            case NETWORK_ERROR:
                return "A network error occurred during the operation.";
            case APP_NOT_ACTIVE:
                return "App is not active.";
            case PURCHASE_VERIFICATION_FAILED:
                return "Failure to verify purchase.";
            case PURCHASE_ALREADY_CONSUMED:
                return "Purchase already consumed.";
            case PURCHASE_ALREADY_REFUNDED:
                return "Purchase already refunded.";
            case PURCHASE_LIMIT_EXCEEDED:
                return "Purchase limit exceeded.";
            case ONESTORE_NOT_LOGGED_IN:
                return "OneStore service is not logged in.";
            case ONESTORE_NOT_UPDATED:
                return "OneStore service is not updated or installed.";
            case ABNORMAL_PURCHASE_REQUEST:
                return "Abnormal purchase request.";
            case PURCHASE_REQUEST_FAILED:
                return "Purchase request failed.";
            case GALAXY_NOT_LOGGED_IN:
                return "Galaxy service is not logged in.";
            case GALAXY_NOT_UPDATED:
                return "Galaxy service is not updated or installed.";
            case GALAXY_PURCHASE_FAILED:
                return "Galaxy purchase failed.";
            case GALAXY_SERVICE_DENIED:
                return "Galaxy service denied.";
            case UNDEFINED_ERROR:
                return "Undefined error.";
            default:
                return "Unknown error.";
        }
    }

    @NonNull
    public JSONObject toJsonObject() throws JSONException {
        // putOpt skips null values. A result without a cause, or with a null message, simply lacks
        // that key, while code is written every time.
        return new JSONObject()
                .putOpt("code", code)
                .putOpt("message", message)
                .putOpt("cause", cause);
    }

    /**
     * Indents by two spaces. On JSONException it prints the stack trace and returns null instead
     * of throwing.
     */
    public String toPrettyJsonString() {
        try {
            return toJsonObject().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String toJsonString() {
        try {
            return toJsonObject().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @NonNull
    @Override
    public String toString() {
        // Uses the pretty form, so a serialisation failure shows as IapResult: null.
        return "IapResult: " + toPrettyJsonString();
    }

    /**
     * Creates a new instance on each call, unlike the shared IapErrors.SUCCESS_RESULT; both carry
     * code 0 and the message Success.
     */
    public static IapResult success() {
        return new IapResult(SUCCESS, "Success.");
    }

    public static IapResult successWithMessage(@NonNull String message) {
        return new IapResult(SUCCESS, message);
    }
}
