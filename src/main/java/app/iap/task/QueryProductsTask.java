/*
 * Matches the product records against Play Billing product details and splits them into valid and
 * invalid lists. Details are fetched for every type from getProductTypes, each time requesting all
 * product ids, and gathered into one map keyed by product id, so a later type's entry replaces an
 * earlier one with the same id. Each record is then checked, both lists are reported as a success
 * event, and the pair is returned.
 */
package app.iap.task;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.android.billingclient.api.ProductDetails;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.google.IapAccount;
import com.cynovio.android.iap.google.GoogleIapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.billing2.ProductUtils;
import app.iap2.PurchaseResult;
import iap.core.IapLogger;
import iap.core.IapProduct;

/**
 * {@link QueryProductsTask} is a task for querying the product details.
 */
class QueryProductsTask extends GoogleIapTask {

    QueryProductsTask(@NonNull GoogleIapClient client, @NonNull IapAccount user) {
        super(client, "QUERY_PRODUCTS", user);
    }

    /**
     * Reports both lists together under QUERY_PRODUCTS_DETAILS; called once per run, even when
     * both lists are empty.
     */
    private void notifyProductDetails(@NonNull List<IapProduct> productDetailsList,
                                      @NonNull List<IapProduct> invalidProductList) {
        IapLogger.info("QueryProductsDetailsTask", "Product details query was successful." +
                "\nproductDetailsList: " + productDetailsList +
                "\ninvalidProductList: " + invalidProductList);

        PurchaseResult result = PurchaseResult.newBuilder()
                .products(productDetailsList)
                .invalidProducts(invalidProductList)
                .build();
        logSuccessEvent("QUERY_PRODUCTS_DETAILS",
                "Products details query was successful(" + productDetailsList.size() + " products).",
                result);
    }

    @Override
    public Pair<List<IapProduct>, List<IapProduct>> call() throws IapException {
        IapLogger.info("QueryProductsDetailsTask", "Execute the products details query task.");

        List<IapProduct> queries = queryProducts();
        Map<String, ProductDetails> details = new HashMap<>();
        for (String productType : getProductTypes()) {
            String requestType = ProductUtils.toRequestType(productType);
            // The id list is rebuilt from all records for every product type; records are not
            // filtered by type here.
            List<String> productIdList = new ArrayList<>();
            for (IapProduct query : queries) {
                productIdList.add(query.getProductId());
            }

            List<ProductDetails> productDetailsList = queryProductDetailsList(requestType, productIdList);
            for (ProductDetails detailsItem : productDetailsList) {
                details.put(detailsItem.getProductId(), detailsItem);
            }
        }

        List<IapProduct> products = new ArrayList<>();
        List<IapProduct> invalidProducts = new ArrayList<>();
        for (IapProduct query : queries) {
            ProductDetails productDetails = details.get(query.getProductId());
            // A record is valid only if Play returned details for it, its type passes
            // isValidProduct, it is activated, and its details do not have multiple offers;
            // failing any one moves the record to the invalid list.
            if (productDetails != null && isValidProduct(query.getProductType()) && query.isProductActivated() && !ProductUtils.hasMultipleOffers(productDetails)) {
                products.add(buildProductInfo(query, productDetails));
            } else {
                // NOTE: An error occurs when there are two or more base plans.
                if (productDetails != null && ProductUtils.hasMultipleOffers(productDetails)) {
                    String errorMessage = "Product(" + query.getProductId() + ") has " + ProductUtils.countSubscriptionOffers(productDetails) + " base plans." +
                            " SDK only supports products with 1 base plan. Please configure only 1 base plan in Google Play Console.";
                    IapLogger.warn("QueryProductsDetailsTask", errorMessage);
                    // The multiple-offer case is also reported on its own with just the offending
                    // record, before the combined report in notifyProductDetails.
                    logSuccessEvent("QUERY_PRODUCTS_DETAILS", errorMessage, PurchaseResult.newBuilder().invalidProducts(java.util.Collections.singletonList(query)).build());
                }
                invalidProducts.add(query);
            }
        }

        notifyProductDetails(products, invalidProducts);
        // First holds products built by buildProductInfo, second holds the invalid records
        // unchanged.
        return new Pair<>(products, invalidProducts);
    }
}
