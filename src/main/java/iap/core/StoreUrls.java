/*
 * Builds the store page for managing a subscription, chosen by store code. ONESTORE gets an
 * onestore link containing the package name, GG gets a Google Play subscriptions link with product
 * and package, and any other code gets null.
 */
package iap.core;

abstract class StoreUrls {

    private static String buildOneStoreUrl(String packageName) {
        return "onestore://common" + "/subscription/payment/" + packageName;
    }

    private static String buildGooglePlayUrl(String packageName, String productId) {
        return "https://play.google.com/store/account/subscriptions?sku="
                + productId + "&package=" + packageName;
    }

    static String buildManageUrl(String packageName, String storeCode, String productId) {
        // The match is exact and case-sensitive. A null storeCode makes the String switch throw
        // NullPointerException.
        switch (storeCode) {
            case "ONESTORE":
                return buildOneStoreUrl(packageName);
            case "GG":
                return buildGooglePlayUrl(packageName, productId);
            default:
                return null;
        }
    }
}
