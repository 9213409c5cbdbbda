package com.cynovio.android.iap.mobill;

import android.net.Uri;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 모빌 서버에서 구매 상품 정보를 획득하기 위한 Request 클래스.
 */
class ProductDetailsRequest extends BaseMobillRequest {
    private final URL productUrl;

    /**
     * Constructor.
     *
     * @param baseUrl     Request Base URL.
     * @param appKey      API key code.
     * @param query Query information.
     * @throws MalformedURLException Base URL 이 Invalid URL 한 경우.
     */
    ProductDetailsRequest(URL baseUrl,
                          String appKey,
                          String marketId,
                          ProductDetailsQuery query) throws MalformedURLException {
        // No body here; only the URL and the query parameters are passed on.
        super(appKey, query.getParameters());
        // marketId becomes an encoded path segment. Example:
        // base/sdk/v2.1/products/marketId?target=USE for activated-only queries, otherwise
        // target=ALL.
        Uri uri = Uri.parse(baseUrl.toString()).buildUpon()
            .appendPath("sdk")
            .appendPath("v2.1")
            .appendPath("products")
            .appendPath(marketId)
            .appendQueryParameter("target", query.isActivated() ? "USE" : "ALL")
            .build();
        this.productUrl = new URL(uri.toString());
    }

    @Override
    public URL getUrl() {
        return productUrl;
    }
}
