package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import java.util.List;

import config.ClientConfig;
import util.Preconditions;

public interface MobillService {
    List queryConsumablePurchases(UserContext context) throws MobillException;

    MobillReservation reservePurchase(PurchaseReservation params) throws MobillException;

    /**
     * 구매 파라미터를 설정한다.
     * @param params {@link PurchaseParams}.
     * @throws MobillException 에러가 발생했을 경우.
     */
    void changePurchaseStatus(PurchaseParams params) throws MobillException;

    String getAppKey();

    /**
     * 구매를 종료한다.
     * @param paymentLog 종료할 구매 정보.
     * @throws MobillException Mobill 처리시 오류가 발생한 경우
     */
    void finishPurchase(PaymentLog paymentLog) throws MobillException;

    List queryActivePurchases(UserInfo signature) throws MobillException;

    String getPackageName();

    List querySubscriptions(SubscriptionStatusQuery query) throws MobillException;

    ClientConfig getServiceZone();

    MobillPurchase verifyPurchase(PurchaseVerification params) throws MobillException;

    /**
     * 판매 등록된 상품 목록을 획득한다.
     *
     * @param query 조회 옵션.
     * @return 상품 목록.
     * @throws MobillException 서버 오류 발생한 경우.
     */
    List queryProducts(ProductDetailsQuery query) throws MobillException;

    MobillPurchase requestPurchase(PaymentVerification params) throws MobillException;

    void setLogEnabled(boolean isEnable);

    /**
     * Marks the user as buying outside the service's home countries.
     */
    void setOverseas(boolean overseas);

    String getUserId();

    /**
     * The zone defaults to ZONE_DEFAULT; app key, store code and package name have no default and
     * must be set.
     */
    class ServiceBuilder {
        private String appKey;
        private String storeCode;
        private String packageName;
        private ClientConfig serviceZone = ClientConfig.ZONE_DEFAULT;

        public MobillService build() {
            // build() fails on the first empty value. The zone check fails only when null was
            // passed to setServiceZone.
            Preconditions.checkNotEmpty(appKey, "App key cannot be null or empty.");
            Preconditions.checkNotEmpty(storeCode, "Store code cannot be null or empty.");
            Preconditions.checkNotEmpty(packageName, "Package name cannot be null or empty.");
            Preconditions.checkNotNull(serviceZone, "Service zone cannot be null.");

            return new MobillClientImpl(appKey, storeCode, packageName, serviceZone);
        }

        public ServiceBuilder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        public ServiceBuilder setPackageName(@NonNull String packageName) {
            this.packageName = packageName;
            return this;
        }

        public ServiceBuilder setServiceZone(@NonNull ClientConfig serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        public ServiceBuilder setStoreCode(@NonNull String storeCode) {
            this.storeCode = storeCode;
            return this;
        }
    }
}
