/*
 * Adapts an in-app purchase service to the PurchaseService contract for one store code, such as
 * "GG" or "ONESTORE". initialize() builds the wrapped service with a purchase callback and
 * registers a receiver that refreshes the client config when the user id changes; dispose() undoes
 * both. Query methods go through activeService, then convert raw products, purchases or statuses
 * into purchasable types before calling the caller's listener. Purchase outcomes arrive later
 * through purchaseCallback, which forwards them to the listener given to setResultListener and may
 * prompt ONESTORE installation using the activity saved by restorePurchases.
 */
package app.iap3

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.iap.delegate.IapErrorFactory
import com.cynovio.android.iap.IapServices
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import com.pridalio.android.gamebase.purchase.toastiap.iap.GbIapServiceNotInitException
import config.ClientConfig
import h0.LocalBroadcaster
import h0.CynoVioInitializer
import com.pridalio.android.gamebase.Preconditions
import com.pridalio.android.gamebase.util.runOnUiThread
import iap.core.IapClient
import iap.core.IapLogger
import iap.core.IapResult
import iap.core.IapServiceConfig
import iap.core.IapProduct
import iap.core.IapPurchase
import iap.core.PurchaseRequest
import iap.core.PurchaseResult
import iap.core.QueryOptions
import iap.core.SubscriptionStatus
import u2.InstallRequester
import u2.InstallResult
import purchase.PurchaseParams
import v2.PurchaseResultEntry

class IapModuleImpl(
    context: Context,
    val appKey: String,
    override val storeCode: String,
    val serviceZone: String,
) :
    PurchaseService {

    /**
     * The application context is kept instead of the passed context, so the long-lived service and
     * receiver registration do not hold a passed-in Activity.
     */
    private val appContext: Context = context.applicationContext

    /**
     * Set true only by initialize() and reported by isSupported(); dispose() leaves it unchanged.
     */
    private var initialized = false

    /**
     * Non-null from a successful initialize() until dispose(); activeService throws while it is
     * null.
     */
    private var service: IapServiceWrapper? = null
    /**
     * Only restorePurchases assigns this, and purchaseCallback reads it to show the ONESTORE
     * install prompt.
     */
    private var activity: Activity? = null
    /**
     * Receives every batch from purchaseCallback; dispose() clears it, and batches that arrive
     * with no listener set are dropped.
     */
    private var resultListener: PurchaseResultsListener? = null

    /**
     * Registered in initialize() for the user-id-changed broadcast and unregistered in dispose();
     * it pushes the current client config into the service, or does nothing once the service is
     * gone.
     */
    private val userIdReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            IapLogger.debug(TAG, "User id changed.")
            val iapService = service ?: return
            synchronized(iapService) { iapService.setClientConfig(CynoVioInitializer.clientConfig()) }
        }
    }

    /**
     * Google Play ("GG" in any case) is allowed a null Activity, but every other store needs one.
     * For example, "gg" with null gives false, while "ONESTORE" with null gives true.
     */
    private fun isActivityMissing(activity: Activity?): Boolean {
        return activity == null && "GG".equals(storeCode, ignoreCase = true).not()
    }

    /**
     * Matching is case-sensitive, so "Alpha" or any unknown zone falls back to REAL, the same as
     * "real".
     */
    private fun parseEnvironment(environment: String): ClientConfig = when (environment) {
        "alpha" -> ClientConfig.ALPHA
        "beta" -> ClientConfig.BETA
        "real" -> ClientConfig.REAL
        else -> ClientConfig.REAL
    }

    @Synchronized
    override fun initialize() {
        IapLogger.debug(TAG, "Initialize the TOAST In-app purchase service ($storeCode).")
        Preconditions.assertMainThread("ToastIapModule#initialize() method should be called from the UI thread")

        // A second initialize() without dispose() in between throws here, before a second service
        // or receiver is created.
        if (service != null) {
            throw IllegalStateException("_service is already created.")
        }

        // purchaseCallback is wired in here, so every purchase result the service reports reaches
        // resultListener.
        val iapService = IapServiceWrapper(
            IapServices.newService(
                IapServiceConfig.builder(appContext)
                    .appKey(appKey)
                    .storeCode(storeCode)
                    .environment(parseEnvironment(serviceZone))
                    .purchaseCallback(purchaseCallback)
                    .build()
            )
        )
        // The client config is set before the receiver is registered, so the service starts with
        // the current user identity even if no change broadcast ever arrives.
        iapService.setClientConfig(CynoVioInitializer.clientConfig())

        // NHN Cloud 유저 식별자 브로드 캐스트 리시버 설정
        val wakeupFilter = IntentFilter("com.cynovio.core.USER_ID_CHANGED")
        LocalBroadcaster.getInstance(appContext).register(userIdReceiver, wakeupFilter)

        // A failed setup is only logged; service and initialized are still set below.
        iapService.setSetupResultListener { result ->
            if (result.isSuccess) {
                IapLogger.info(TAG, "In-app purchase service setup process successful ($storeCode).")
            } else {
                IapLogger.error(TAG, "Failed to setup in-app purchase service ($storeCode): " + result.toPrettyJsonString())
            }
        }
        // Both fields are assigned last, so an exception above leaves the module reported as
        // uninitialized.
        service = iapService
        initialized = true
    }

    /**
     * Each access throws if initialize() has not run or dispose() has cleared the service.
     * Otherwise it re-applies the current client config first, so every call uses up-to-date user
     * data.
     */
    val activeService: IapServiceWrapper
        @Synchronized
        @Throws(GbIapServiceNotInitException::class)
        get() {
            val iapService = service
                ?: throw GbIapServiceNotInitException("The IapService is not valid. You must activate the service by calling GbIapModule.initialize().")
            iapService.setClientConfig(CynoVioInitializer.clientConfig())
            return iapService
        }

    @Synchronized
    override fun isSupported(): Boolean = initialized

    @Throws(GbIapServiceNotInitException::class)
    override fun queryProducts(activity: Activity?, productsListener: ProductsListener) {
        // This early failure calls the listener directly on the caller's thread, whereas
        // purchase() posts its early errors through runOnUiThread.
        if (isActivityMissing(activity)) {
            val error = IapErrorFactory.createFailureError("Activity cannot be null.")
            productsListener.onResult(storeCode, error, null, null)
            return
        }
        // Products are converted with details and subscriptions without them, and any item the
        // converter returns null for is dropped. On failure, or when the service gives null, the
        // matching list stays null.
        activeService.queryProductDetails(activity) { result: IapResult, products: List<IapProduct>?, subscriptions: List<IapProduct>? ->
            var convertedProducts: ArrayList<PurchasableItem>? = null
            var convertedSubscriptions: ArrayList<PurchasableItem>? = null
            if (result.isSuccess) {
                if (products != null) {
                    convertedProducts = ArrayList()
                    for (orig in products) {
                        val converted =
                            PurchasableConverter.toPurchasableItemWithDetails(orig)
                        if (converted != null) {
                            convertedProducts.add(converted)
                        }
                    }
                }
                if (subscriptions != null) {
                    convertedSubscriptions = ArrayList()
                    for (orig in subscriptions) {
                        val converted =
                            PurchasableConverter.toPurchasableItem(orig)
                        if (converted != null) {
                            convertedSubscriptions.add(converted)
                        }
                    }
                }
            }
            // The listener is called before any install request is started, so the caller always
            // gets the result, including a 302.
            productsListener.onResult(
                storeCode,
                result,
                convertedProducts,
                convertedSubscriptions
            )
            handleInstallRequired(activity, result)
        }
    }

    @Synchronized
    override fun dispose() {
        IapLogger.debug(TAG, "Dispose the In-app purchase service. ($storeCode).")
        // The result listener is cleared first, so purchaseCallback has no listener to deliver to
        // from here on.
        Preconditions.assertMainThread("GbIapModule#dispose() method should be called from the UI thread")

        // 결과 리스너 초기화
        resultListener = null

        // 서비스 종료
        val iapService = service

        // NHN Cloud 유저 식별자 브로드 캐스트 리시버 해지.
        LocalBroadcaster.getInstance(appContext).unregister(userIdReceiver)

        if (iapService != null) {
            iapService.close()
        }
        if (service != null) {
            service = null
        }
    }

    /**
     * Not synchronized; a new listener replaces the previous one, so only one receives results.
     */
    override fun setResultListener(resultListener: PurchaseResultsListener) {
        this.resultListener = resultListener
    }

    /**
     * Starts a purchase flow for the product, carrying the payload under the "gamebasePayload"
     * extra; the outcome arrives only through purchaseCallback.
     */
    @Throws(GbIapServiceNotInitException::class)
    override fun restorePurchases(activity: Activity, purchaseParams: PurchaseParams) {
        // Saved so that purchaseCallback has an Activity for the ONESTORE install prompt.
        this.activity = activity
        val purchaseRequest = PurchaseRequest.builder()
            .setProductId(purchaseParams.productId)
            .putExtra("gamebasePayload", purchaseParams.payload)
            .setAccountId(purchaseParams.accountId)
        activeService.purchase(activity, purchaseRequest.build())
    }

    /**
     * Queries activated purchases and returns them as receipts, not a new purchase.
     */
    @Throws(GbIapServiceNotInitException::class)
    override fun purchase(
        activity: Activity?,
        configuration: PurchasableConfiguration,
        receiptsListener: ReceiptsListener
    ) {
        // Stores other than Google Play reject requests that are not for all stores, and also
        // reject a null Activity. For example, ONESTORE with isAllStores false posts NotSupported,
        // while "GG" with the same configuration and a null activity goes on to the query.
        if (!"GG".equals(storeCode, ignoreCase = true)) {
            // Google Play 를 제외한 타 스토어에서 구독 상품 요청시 에러 반환
            if (!configuration.isAllStores) {
                runOnUiThread {
                    receiptsListener.onResult(
                        storeCode,
                        IapErrorFactory.createNotSupportedErrorWithMessage("Subscription products are currently supported by Google Play Store only."),
                        null
                    )
                }
                return
            }
            if (activity == null) {
                val error = IapErrorFactory.createFailureError("Activity cannot be null.")
                runOnUiThread { receiptsListener.onResult(storeCode, error, null) }
                return
            }
        }
        val purchaseRequest = QueryOptions.builder()
            .setAllStores(configuration.isAllStores)
        // This local copy reads activeService once, so the client config is refreshed once and the
        // call throws before querying if the module is uninitialized.
        val activeService: IapServiceWrapper = activeService
        activeService.queryActivatedPurchases(activity, purchaseRequest.build()) { result: IapResult, purchases: List<IapPurchase>? ->
            var receipts: ArrayList<PurchasableReceipt?>? = null
            if (result.isSuccess) {
                if (purchases != null) {
                    receipts = ArrayList<PurchasableReceipt?>()
                    for (orig in purchases) {
                        val converted = PurchasableConverter.toPurchasableReceipt(orig)
                        if (converted != null) {
                            receipts.add(converted)
                        }
                    }
                }
            }
            receiptsListener.onResult(storeCode, result, receipts)
        }
    }

    /**
     * Same flow as purchase() but calls queryPurchases instead of queryActivatedPurchases; its
     * activity check and error are synchronous and skip the all-stores check.
     */
    @Throws(GbIapServiceNotInitException::class)
    override fun checkPurchase(
        activity: Activity?,
        configuration: PurchasableConfiguration,
        receiptsListener: ReceiptsListener
    ) {
        if (isActivityMissing(activity)) {
            val error = IapErrorFactory.createFailureError("Activity cannot be null.")
            receiptsListener.onResult(storeCode, error, null)
            return
        }
        val purchaseRequest = QueryOptions.builder()
            .setAllStores(configuration.isAllStores)
        val activeService: IapServiceWrapper = this.activeService
        activeService.queryPurchases(activity, purchaseRequest.build()) { result: IapResult, purchases: List<IapPurchase>? ->
            var receipts: ArrayList<PurchasableReceipt?>? = null
            if (result.isSuccess) {
                if (purchases != null) {
                    receipts = ArrayList<PurchasableReceipt?>()
                    for (orig in purchases) {
                        val converted = PurchasableConverter.toPurchasableReceipt(orig)
                        if (converted != null) {
                            receipts.add(converted)
                        }
                    }
                }
            }
            // The listener is called first, then a ONESTORE 302 result starts the install request.
            receiptsListener.onResult(storeCode, result, receipts)
            // onestore 스토어 설치 결과 메세지 callback
            handleInstallRequired(activity, result)
        }
    }

    /**
     * Only Google Play is served. Other stores get NotSupported posted through runOnUiThread, and
     * activeService is never read for them.
     */
    @Throws(GbIapServiceNotInitException::class)
    override fun queryPurchaseHistory(
        activity: Activity?,
        isAllStores: Boolean,
        subscriptionStatusListener: SubscriptionStatusListener
    ) {
        // Google Play 를 제외한 타 스토어에서 구독 상품 요청시 에러 반환
        if (!"GG".equals(storeCode, ignoreCase = true)) {
            runOnUiThread {
                subscriptionStatusListener.onResult(
                    storeCode,
                    IapErrorFactory.createNotSupportedErrorWithMessage("Subscription products are currently supported by Google Play Store only."),
                    null
                )
            }
            return
        }
        val activeService: IapServiceWrapper = this.activeService
        // For Google Play, a null activity is passed straight to the service.
        activeService.queryPurchaseHistory(activity, isAllStores) { result: IapResult, statuses: List<SubscriptionStatus>? ->
            var subscriptions: ArrayList<PurchasableSubscriptionStatus?>? = null
            if (result.isSuccess) {
                if (statuses != null) {
                    subscriptions = ArrayList<PurchasableSubscriptionStatus?>()
                    for (orig in statuses) {
                        val converted =
                            PurchasableConverter.toSubscriptionStatus(orig)
                        if (converted != null) {
                            subscriptions.add(converted)
                        }
                    }
                }
            }
            subscriptionStatusListener.onResult(storeCode, result, subscriptions)
        }
    }

    /**
     * Each PurchaseResult becomes one entry, failures included. Its receipt is converted only when
     * the result succeeded and carries a purchase, so failed entries keep a null receipt.
     */
    private val purchaseCallback: IapClient.ListCallback =
        IapClient.ListCallback { result: List<PurchaseResult> ->
            val ggResults = ArrayList<PurchaseResultEntry>()
            var needsInstall = false
            for (orig in result) {
                val purchase = orig.purchase
                var converted: PurchasableReceipt? = null
                if (orig.isSuccess && purchase != null) {
                    converted = PurchasableConverter.toPurchasableReceipt(purchase)
                }
                ggResults.add(PurchaseResultEntry(orig, converted))
                // 302: 스토어 앱 설치 필요
                if (orig.code == 302) {
                    needsInstall = true
                }
            }
            // A snapshot of the field is taken so the null and isFinishing checks and the request
            // all use the same Activity.
            val activity = activity
            // The "ONESTORE" comparison is case-sensitive, unlike the "GG" checks, and a finishing
            // Activity skips the prompt. Even if several entries have code 302, only one request
            // is made.
            if ("ONESTORE" == storeCode && needsInstall && activity != null && !activity.isFinishing) {
                InstallRequester.request(
                    activity
                ) { result1: InstallResult ->
                    IapLogger.debug(
                        TAG,
                        "Install Result : " + result1.resultCode
                    )
                }
            }
            // If no listener is set, the converted batch is discarded.
            resultListener?.onResults(storeCode, ggResults)
        }

    /**
     * Unlike purchaseCallback, this does not check isFinishing before requesting the install.
     */
    private fun handleInstallRequired(activity: Activity?, result: IapResult) {
        // 302: 스토어 앱 설치 필요
        if ("ONESTORE" == storeCode && result.code == 302 && activity != null) {
            InstallRequester.request(
                activity
            ) { installResult: InstallResult ->
                IapLogger.debug(
                    TAG,
                    "Install Result : " + installResult.resultCode
                )
            }
        }
    }

    companion object {
        private const val TAG: String = "GbIapModuleImpl"
    }
}
