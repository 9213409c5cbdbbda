/*
 * Immutable holder for the store id, store package name and download URL chosen for the SDK.
 * forKoreanStore pairs the given store id with a fixed package and URL. forMarketDownload uses one
 * package name as both id and package. create takes all three values as given.
 */
package store.sdk;

final class StoreConfig {
    private final String storeId;

    private final String packageName;

    private final String downloadUrl;

    private StoreConfig(String storeId, String packageName, String downloadUrl) {
        this.storeId = storeId;
        this.packageName = packageName;
        this.downloadUrl = downloadUrl;
    }

    static StoreConfig forKoreanStore(String storeId) {
        String packageName = "com.skt.skaf.OA00018282";
        String downloadUrl = "https://m.onestore.co.kr/mobilepoc/etc/downloadGuide.omp";
        return new StoreConfig(storeId, packageName, downloadUrl);
    }

    static StoreConfig create(String storeId, String packageName, String downloadUrl) {
        return new StoreConfig(storeId, packageName, downloadUrl);
    }

    static StoreConfig forMarketDownload(String packageName) {
        String downloadUrl = "https://m.onestore.net/etc/marketDownloadGuide";
        return new StoreConfig(packageName, packageName, downloadUrl);
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getStoreId() {
        return storeId;
    }
}
