/*
 * Turns Play Billing response codes into readable text and into a bounded set of integers.
 * getErrorMessage prefers any non-empty debug string over its own table, so a caller that has one
 * sees the store's wording. normalizeResponseCode passes recognised codes through unchanged and
 * folds every other value into one sentinel, so later checks only ever compare against a fixed
 * set.
 */
package app.billing2;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient.BillingResponseCode;

import util.StringUtils;

public abstract class BillingResponseCodes
{
	/**
	 * A null or empty DebugString falls through to the switch. For example, (USER_CANCELED, null)
	 * yields "User canceled.", while (USER_CANCELED, "x") yields "x" whatever the code is.
	 */
	public static String getErrorMessage(int responseCode, @Nullable String DebugString)
	{
		if (!StringUtils.isEmpty(DebugString)) {
			return DebugString;
		}

		switch (responseCode) {
			case BillingResponseCode.OK:
				return "Success.";
			case BillingResponseCode.USER_CANCELED:
				return "User canceled.";
			case BillingResponseCode.SERVICE_UNAVAILABLE:
				return "Service is unavailable.";
			case BillingResponseCode.BILLING_UNAVAILABLE:
				return "API version is not supported.";
			case BillingResponseCode.ITEM_UNAVAILABLE:
				return "Requested product is unavailable.";
			case BillingResponseCode.DEVELOPER_ERROR:
				return "Developer error.";
			case BillingResponseCode.ERROR:
				return "Fatal error during the API action.";
			case BillingResponseCode.ITEM_ALREADY_OWNED:
				return "Failure to purchase since product is already owned.";
			case BillingResponseCode.ITEM_NOT_OWNED:
				return "Failure to consume since product is not owned.";
			case BillingResponseCode.NETWORK_ERROR:
				return "A network error occurred during the operation.";
			case BillingResponseCode.FEATURE_NOT_SUPPORTED:
				return "Requested feature is not supported.";
			case BillingResponseCode.SERVICE_DISCONNECTED:
				return "Store service is not connected.";
			case BillingResponseCode.SERVICE_TIMEOUT:
				return "Timeout communicating with service.";
			// Any code not named above gets this generic text, including codes the table does not
			// list.
			default:
				return "Unknown error.";
		}
	}

	/**
	 * The case list here matches the message table in getErrorMessage. A code added to one list
	 * without the other would be described by one method and treated as unknown by the other.
	 */
	public static int normalizeResponseCode(int responseCode)
	{
		switch (responseCode) {
			case BillingResponseCode.SERVICE_TIMEOUT:
			case BillingResponseCode.FEATURE_NOT_SUPPORTED:
			case BillingResponseCode.SERVICE_DISCONNECTED:
			case BillingResponseCode.OK:
			case BillingResponseCode.USER_CANCELED:
			case BillingResponseCode.SERVICE_UNAVAILABLE:
			case BillingResponseCode.BILLING_UNAVAILABLE:
			case BillingResponseCode.ITEM_UNAVAILABLE:
			case BillingResponseCode.DEVELOPER_ERROR:
			case BillingResponseCode.ERROR:
			case BillingResponseCode.ITEM_ALREADY_OWNED:
			case BillingResponseCode.ITEM_NOT_OWNED:
			case BillingResponseCode.NETWORK_ERROR:
				return responseCode;
			default:
				// Unknown response code.
				return 9999;
		}
	}
}
