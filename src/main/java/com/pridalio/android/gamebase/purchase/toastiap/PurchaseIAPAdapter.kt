/*
 * Adapts a wrapped IAP SDK, reached through GbIapDelegate, to the GamebasePurchasable interface.
 * init checks several conditions in turn: the store adapter is in the build, adapter versions
 * match, the store is supported, and the store is mapped in the console. It then initializes the
 * delegate on the UI thread and registers a purchase result listener and a broadcast promotion
 * listener. Each request method first consults getInitializeResult, then calls the delegate and
 * converts failed results with PurchasableConverter. The two purchase paths share the
 * processingPurchase flag to refuse overlapping purchases, and the itemSeq path resolves product
 * IDs through itemSeqMap, which requestProductDetails refills. Receipts failing ReceiptValidator
 * are reported but still handed to callers.
 */
package com.pridalio.android.gamebase.purchase.toastiap

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.annotation.Keep

import com.cynovio.android.iap.IapStoreCode
import com.pridalio.android.gamebase.ErrorPredicates
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.GamebasePurchasable
import com.pridalio.android.gamebase.base.purchase.Purchasable
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import com.pridalio.android.gamebase.base.purchase.internal.GamebaseInternalPurchasableInitConfiguration
import com.pridalio.android.gamebase.getDefaultReport
import com.pridalio.android.gamebase.getOrCreateReport
import com.pridalio.android.gamebase.logLevelFunc
import com.pridalio.android.gamebase.reportVersionMismatch
import com.pridalio.android.gamebase.purchase.GamebasePurchase
import com.pridalio.android.gamebase.purchase.toastiap.iap.GbIapInProgressException
import com.pridalio.android.gamebase.purchase.toastiap.iap.GbIapServiceNotInitException
import com.pridalio.android.gamebase.resource.ResourceIdResolver
import com.pridalio.android.gamebase.resource.TextUtils2

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONObject

import app.iap.delegate.GbIapDelegate
import app.iap3.PurchasableConverter
import app.iap3.PurchaseResultsListener
import purchase.PurchaseParams
import app.iap.receipt.ReceiptValidator

/**
 * IAP SDK를 Wrapper로 가진 PurchaseIAPAdapter 클래스
 */
@Keep
public class PurchaseIAPAdapter() : GamebasePurchasable {
    /**
     * Assigned at the start of init, before any check runs, from the configuration's listener.
     * Both the purchase result listener and the promotion listener forward receipts here. While it
     * is null, those receipts are dropped without notice.
     */
    private var userPurchaseUpdatedListener: ((receipt: PurchasableReceipt) -> Unit)? = null

    /**
     * 구매 진행 중 여부
     */
    private val processingPurchase = AtomicBoolean(false)

    /**
     * 상품 시퀀스 <-> 상품 ID 매핑
     * 구매 시 사용할 상품 ID 캐시
     */
    private val itemSeqMap = ConcurrentHashMap<Long, String>()

    /**
     * Stores an init failure written by handleInitError or by the catch around
     * GbIapDelegate.initialize. It is reset to null only after a successful delegate initialize.
     * getInitializeResult returns it before checking the delegate state.
     */
    private var initializeResult: GamebaseException? = null
    /**
     * Written only after GbIapDelegate.initialize returns without throwing. The promotion listener
     * exits early while this is null or empty, so promotions are ignored until delegate init
     * completes.
     */
    private var initStoreCode: String? = null

    /**
     * A weak reference, so it does not keep the context alive. It is replaced with the application
     * context on successful init. When it has been cleared or never set, the listeners fall back
     * to getDefaultReport for invalid-receipt reports.
     */
    internal var cachedContext: WeakReference<Context?> = WeakReference(null)

    /**
     * 유저 상품 구매 요청에 대한 결과를 전달받는 리스너
     */
    private val iapPurchasesUpdatedListener = PurchaseResultsListener { _, purchaseResultList ->
        val activeList = purchaseResultList.filter { purchaseResult ->
            purchaseResult.isSuccess
        }
        // Only results whose isSuccess is true reach this loop; failed results in the batch are
        // skipped silently. A receipt failing validation is still passed to the user listener
        // after it is reported.
        for (receipt in activeList) {
            val purchaseReceipt = receipt.receipt

            //영수증 필드 검사
            if (!ReceiptValidator.isValid(purchaseReceipt)) {
                // Reports through the context's report when a context and report both exist;
                // return@run then skips the default report. If the context is gone or
                // getOrCreateReport yields null, the default report is used instead.
                run {
                    cachedContext.get()?.let {
                        getOrCreateReport(it)
                    }?.let {
                        it.reportPurchaseInvalidReceipt(purchaseReceipt)
                        return@run
                    }
                    getDefaultReport()?.reportPurchaseInvalidReceipt(purchaseReceipt)
                }
            }

            //콜백
            userPurchaseUpdatedListener?.invoke(purchaseReceipt)
        }

    }

    /**
     * IAP 서비스가 초기화되지 않아 예외가 발생한 경우 생성하는 GamebaseException
     */
    internal fun createGbIapServiceNotInitGamebaseError(exception: GbIapServiceNotInitException): GamebaseException {
        // Wraps the delegate's not-initialized exception under ERROR_PURCHASE_NOT_INITIALIZED,
        // keeping it as the cause. Every catch of GbIapServiceNotInitException in this class
        // routes through here.
        return GamebaseError.newError(PurchaseIAPAdapter::class.java.name, ERROR_PURCHASE_NOT_INITIALIZED, exception)
    }

    /**
     * Registered with GamebasePurchaseBroadcastReceiver during a successful init. When invoked, it
     * fetches consumable purchases for the initialized store, picks the newest receipt of type
     * PURCHASEABLE_TYPE_PROMO, and forwards it to the user listener.
     */
    private val promotionListener: () -> Unit = promotionListener@{
        // Store codes in this list may proceed without a cached activity. It holds "GG" only when
        // that store's adapter class is present in the build; otherwise it is empty and every
        // store needs an activity.
        val unavailableGetItemStoreList = listOf("GG").filter {
            isPurchaseAdapterIncludedInBuild(it)
        }.toList()

        // Copied to a local so the null check and the later use see the same value.
        val storeCode = initStoreCode
        if (storeCode.isNullOrEmpty()) {
            "initStoreCode".let {
                logLevelFunc(
                    "${PurchaseIAPAdapter::class.java.simpleName}.promotionListener.invoke",
                    "$it is null when promotionListener.invoke called.",
                    null
                )
            }
            return@promotionListener
        }

        // The activity is taken from GamebaseCore at invocation time and may be null;
        // requestConsumablePurchases accepts a null activity.
        val lastCachedActivity = GamebaseCore.getInstance().activity
        // Example: storeCode "GG" with its adapter in the build passes even with a null activity,
        // while any other store code with a null activity returns here.
        if (unavailableGetItemStoreList.contains(storeCode).not() && lastCachedActivity == null) {
            logLevelFunc(
                "${PurchaseIAPAdapter::class.java.simpleName}.promotionListener.invoke",
                "'lastCachedActivity' is null in NonNull store('$storeCode') when promotionListener.invoke called.",
                null
            )
            return@promotionListener
        }

        // A default-built configuration; no options from the caller apply to promotion lookups.
        val configuration = PurchasableConfiguration.newBuilder().build()
        requestConsumablePurchases(
            lastCachedActivity, storeCode, configuration
        ) { list, error ->
            if (ErrorPredicates.isFailure(error)) {
                Logger.w(
                    TAG, "promotionListener.invoke() failed by requestConsumablePurchases failed: $error"
                )
                return@requestConsumablePurchases
            }
            // Example: receipts of types Promo at time 100, Promo at time 300 and another type
            // give the Promo at 300. The type match is exact and case-sensitive, and a null list
            // or no Promo entry falls through to the warning below.
            list?.filter {
                it.purchaseType == PURCHASEABLE_TYPE_PROMO
            }
                ?.toList()
                ?.maxByOrNull { purchasedTime ->
                    purchasedTime.purchaseTime
                }
                ?.let { purchaseReceipt ->
                    //영수증 필드 검사
                    if (!ReceiptValidator.isValid(purchaseReceipt)) {
                        // Uses the same reporting fallback as the purchase result listener:
                        // context report first, then the default report.
                        run {
                            cachedContext.get()?.let {
                                getOrCreateReport(it)
                            }?.let {
                                it.reportPurchaseInvalidReceipt(purchaseReceipt)
                                return@run
                            }
                            getDefaultReport()?.reportPurchaseInvalidReceipt(purchaseReceipt)
                        }
                    }

                    Logger.d(TAG, "promotionListener.invoke() succeeded: $purchaseReceipt")

                    // The receipt is forwarded even when validation failed above.
                    userPurchaseUpdatedListener?.invoke(purchaseReceipt)
                } ?: run {
                // Logged when the chain above produces null, for example when no receipt has the
                // promo type.
                Logger.w(
                    TAG,
                    "promotionListener.invoke() failed: there is no valid promotion receipt"
                )
            }
        }
    }

    /**
     * Store별 어댑터에 대해 정의한 네이밍 규약에 의해, Store에 대한 어댑터 클래스의 전체 이름을 반환한다.
     *
     * @param storeCode Store를 식별하는 코드값
     * @return 어댑터 클래스의 전체 이름
     */
    private fun getAdapterClassFullName(storeCode: String): String {
        // Example: storeCode "GG" gives package segment "gg". If capitalizeFirst turns "gg" into
        // "Gg", the result is com.pridalio.android.gamebase.purchase.gg.PurchaseGg. Store codes
        // are lowercased first, so input case does not change the name.
        val packageName = storeCode.lowercase()
        val className = "$PURCHASE_ADAPTER_NAME_PREFIX${TextUtils2.capitalizeFirst(storeCode.lowercase())}"
        return "$PURCHASE_ADAPTER_PACKAGE_PREFIX$packageName.$className"
    }

    /**
     * IAP SDK의 각 Store별 어댑터 버전이 Gamebase SDK 버전과 일치하는지 확인하는 작업.
     * 배포시나 외부에서 사용시 Gamebase 의 Version과  .PurchaseIAPAdapter와 각 스토어별 Adapter 의 Version이 같아야 한다.
     * @return 버전 불일치 시 예외 정보를 담은 객체. 정상일 시 null.
     */
    private fun getAdapterVersionError(): GamebaseException? {
        // Store codes come from the string constants of IapStoreCode, read through
        // ResourceIdResolver.
        val availableStoreList = ResourceIdResolver.getStringsInClass(IapStoreCode::class.java.name, true)
        val gamebaseSdkVersion = Gamebase.getSDKVersion()
        for (storeCode in availableStoreList) {
            try {
                // The short class name is used only in messages and reports; loading uses the full
                // name below.
                val adapterClassName = "${PURCHASE_ADAPTER_NAME_PREFIX}${TextUtils2.capitalizeFirst(storeCode.lowercase())}"
                val adapterClassFullName = getAdapterClassFullName(storeCode)
                // Throws ClassNotFoundException for stores whose adapter is not in the build; the
                // catch below skips them.
                val adapterClass = Class.forName(adapterClassFullName)
                // Reads the static INSTANCE field that a Kotlin object exposes. Only
                // ClassNotFoundException is caught, so a missing field or a non-Purchasable
                // instance throws out of init.
                val adapterClassInstanceField = adapterClass.getDeclaredField("INSTANCE")
                adapterClassInstanceField.isAccessible = true
                val adapterClassInstance = adapterClassInstanceField.get(null) as Purchasable
                val adapterVersion = adapterClassInstance.adapterVersion

                // The comparison ignores case. The first mismatching adapter returns at once, so
                // later adapters are not checked and only one mismatch is reported.
                if (!gamebaseSdkVersion.equals(adapterVersion, true)) {
                    val errorMessage = "Gamebase.getSDKVersion(${gamebaseSdkVersion}) != ${adapterClassName}.getAdapterVersion(${adapterVersion})"
                    val gamebaseException = GamebaseError.newErrorWithAppendMessage(PurchaseIAPAdapter::class.java.name, ERROR_MISMATCH_VERSION, errorMessage)
                    Logger.w(TAG, errorMessage)
                    reportVersionMismatch("Check Purchase Adapter Version(${adapterClassName})", errorMessage)
                    return gamebaseException
                }
            }
            catch (ex: ClassNotFoundException) {
                // 빌드에 포함되지 않은 Store 어댑터는 건너뛴다.
            }
        }

        // PurchaseIAPAdapter 자체의 버전과 비교한다.
        if (gamebaseSdkVersion.equals(ADAPTER_VERSION, true).not()) {
            // Reached only when every adapter present in the build matched. The adapter's own
            // ADAPTER_VERSION is compared last.
            val errorMessage = "Gamebase.getSDKVersion(${gamebaseSdkVersion}) != PurchaseIAPAdapter(${ADAPTER_VERSION})"
            val gamebaseException = GamebaseError.newErrorWithAppendMessage(PurchaseIAPAdapter::class.java.name, ERROR_MISMATCH_VERSION, errorMessage)
            Logger.w(TAG, errorMessage)
            reportVersionMismatch("Check Purchase Adapter Version(PurchaseIAPAdapter)", errorMessage)
            return gamebaseException
        }
        // Null means every loaded store adapter and this adapter match the SDK version.
        return null
    }

    /**
     * 초기화 실패시, 에러 메시지 처리 및 보고
     */
    private fun handleInitError(initErrorMessage: String, iapConfiguration: GamebaseInternalPurchasableInitConfiguration) {
        // Records the failure in initializeResult, so later requests fail through
        // getInitializeResult. init itself returns null on these paths. The failure is also
        // reported with the app key and init settings, through the activity's application context.
        Logger.e(TAG, initErrorMessage)
        initializeResult = GamebaseError.newErrorWithAppendMessage(
            PurchaseIAPAdapter::class.java.name,
            ERROR_PURCHASE_NOT_INITIALIZED,
            initErrorMessage
        )
        getOrCreateReport(iapConfiguration.activity.applicationContext)
            ?.reportPurchaseInitFailed(iapConfiguration.appKey, iapConfiguration.toPurchaseInitSettings(), initErrorMessage)
    }

    /**
     * IAP SDK 에서 사용 가능한 Store 인지 확인하는 작업.
     *
     * @param storeCode Store를 식별하는 코드값
     * @return 지원하는 Store이면 true
     */
    private fun isAvailableStore(storeCode: String): Boolean {
        // Exact, case-sensitive membership test against the same IapStoreCode list used by the
        // version check.
        val availableStoreList = ResourceIdResolver.getStringsInClass(IapStoreCode::class.java.name, true)
        return availableStoreList.contains(storeCode)
    }

    /**
     * 구매 요청중, 중복 요청 가능한지 체크
     */
    private fun isProcessingPurchase(): Boolean {
        // Read by both purchase overloads before they start; true means a previous purchase has
        // not yet reached a completion or error path.
        return processingPurchase.get()
    }

    /**
     * 구매 진행 중 여부 설정
     */
    internal fun setProcessingPurchase(active: Boolean) {
        // Set true just before a purchase starts. It is cleared in the delegate's completion
        // callback and in each error branch of the purchase methods.
        processingPurchase.set(active)
    }

    /**
     * Checks only that the adapter class can be loaded; its version and instance are not examined
     * here.
     */
    private fun isPurchaseAdapterIncludedInBuild(storeCode: String): Boolean {
        val adapterClassFullName = getAdapterClassFullName(storeCode)
        try {
            Class.forName(adapterClassFullName)
            return true
        }
        catch (ex: ClassNotFoundException) {
            return false
        }
    }

    /**
     * 상품 시퀀스에 해당하는 상품 ID를 조회한다.
     */
    private fun requestProductId(activity: Activity, storeCode: String, itemSeq: Long, itemSeqMap: Map<Long, String>, callback: (productId: String?, exception: GamebaseException?) -> Unit) {
        // Resolves an itemSeq to a consumable market item ID, either from the cache or by querying
        // product details. It calls back with either an ID or an error, never both.
        Logger.v(
            TAG,
            "requestProductId(${storeCode}, ${itemSeq})"
        )

        // Any init failure is returned before the input is looked at.
        val initializeResult = getInitializeResult()
        if (initializeResult != null) {
            callback(null, initializeResult)
            return
        }

        // Example: itemSeq 0 or -5 is rejected here, before the cache or the store is consulted.
        if (itemSeq < 1) {
            callback(null, GamebaseError.newErrorWithAppendMessage(
                PurchaseIAPAdapter::class.java.name,
                ERROR_INVALID_INPUT_DATA,
                "productId == isNullOrBlank(), itemSeq < 1"
            ))
            return
        }

        // A hit returns without querying the store. Entries come from requestProductDetails, which
        // stores consumable items only.
        itemSeqMap[itemSeq]?.let {
            // A cache hit calls back synchronously on the caller's thread, while a miss calls back
            // from the delegate's response.
            callback(it, null)
            return
        }

        try {
            // requestProductDetails also rebuilds itemSeqMap, so after this query a repeated
            // purchase of the same consumable itemSeq is served from the cache.
            requestProductDetails(activity, storeCode) { consumableProductList, subscriptionsProductList, exception ->
                if (exception != null) {
                    Logger.e(
                        TAG,
                        "${PurchaseIAPAdapter::class.java.simpleName}.requestProductId() failed requestProductDetails : $exception"
                    )
                    callback(null, exception)
                    return@requestProductDetails
                }

                // Consumables are searched first, and the first item with the sequence wins. An
                // empty marketItemId is treated as no match.
                val consumableProductId = consumableProductList?.firstOrNull {
                    it.itemSeq == itemSeq
                }?.marketItemId
                if (!consumableProductId.isNullOrEmpty()) {
                    callback(consumableProductId, null)
                    return@requestProductDetails
                }
                val subscriptionsProductId = subscriptionsProductList?.firstOrNull {
                    it.itemSeq == itemSeq
                }?.marketItemId
                // A sequence that belongs to a subscription is rejected as invalid input: this
                // itemSeq purchase path buys consumables only.
                if (!subscriptionsProductId.isNullOrEmpty()) {
                    val invalidateMessage = "${PurchaseIAPAdapter::class.java.simpleName}.requestProductId() failed invalidProduct : $subscriptionsProductId"
                    Logger.e(
                        TAG,
                        invalidateMessage
                    )
                    callback(null, GamebaseError.newErrorWithAppendMessage(
                        PurchaseIAPAdapter::class.java.name,
                        ERROR_INVALID_INPUT_DATA,
                        invalidateMessage
                    ))
                    return@requestProductDetails
                }
                // Reached when the sequence is in neither list or its market item ID is empty.
                val invalidateMessage = "${PurchaseIAPAdapter::class.java.simpleName}.requestProductId() failed productId is not exist : $itemSeq"
                Logger.e(
                    TAG,
                    "$invalidateMessage"

                )
                callback(null, GamebaseError.newErrorWithAppendMessage(
                    PurchaseIAPAdapter::class.java.name,
                    ERROR_INVALID_INPUT_DATA,
                    invalidateMessage
                ))
            }
        }
        catch (ex: GbIapServiceNotInitException) {
            // Thrown synchronously by the delegate query. The callback is not invoked a second
            // time from inside.
            callback(null, createGbIapServiceNotInitGamebaseError(ex))
        }
    }

    /**
     * The stored init failure takes priority. Otherwise the delegate's own state decides. Because
     * init finishes delegate setup on the UI thread, calls made right after init may get the
     * not-initialized error until that runnable has run.
     */
    internal fun getInitializeResult(): GamebaseException? {
        if (ErrorPredicates.isFailure(initializeResult)) {
            return initializeResult
        }
        if (GbIapDelegate.isInitialized().not()) {
            return GamebaseError.newErrorWithAppendMessage(PurchaseIAPAdapter::class.java.simpleName, ERROR_PURCHASE_NOT_INITIALIZED, "IapDelegate.isInitialized() is false.")
        }
        return null
    }

    /**
     * Checks run in a fixed order: adapter presence, versions, store support, console mapping.
     * Each failure except the version check is stored through handleInitError and returns null, so
     * callers learn of it only through later requests.
     */
    override fun init(gbIapConfiguration: GamebaseInternalPurchasableInitConfiguration): GamebaseException? {
        Logger.d(
            TAG,
            "init($gbIapConfiguration)"
        )

        val storeCode = gbIapConfiguration.storeCode
        // The listener is stored even if the checks below fail.
        userPurchaseUpdatedListener = gbIapConfiguration.userPurchaseUpdatedListener

        if (isPurchaseAdapterIncludedInBuild(storeCode).not()) {
            handleInitError(
                "Please check correct Gamebase IAP adapter (gamebase-adapter-purchase-"
                        + ") for ${storeCode} is included in the build.gradle.", gbIapConfiguration
            )
            // Returns null although init failed; the failure is held in initializeResult.
            return null
        }

        // A version mismatch is returned directly and is not stored in initializeResult. Later
        // requests then depend only on the delegate's state.
        val adapterVersionError = getAdapterVersionError()
        if (adapterVersionError != null) {
            return adapterVersionError
        }

        if (!isAvailableStore(storeCode)) {
            handleInitError(
                "The storeCode($storeCode) module is not supported by example cloud." +
                        "Available Store codes are ${ResourceIdResolver.getStringsInClass(IapStoreCode::class.java.name, true)}", gbIapConfiguration
            )
            return null
        }

        // The store must have an entry in the console-provided storeIdMap.
        if (!gbIapConfiguration.storeIdMap.containsKey(storeCode)) {
            handleInitError(
                "The storeCode($storeCode) is not defined in Gamebase IAP Console. "
                        + "Please refer to console guide. https://docs.example-cloud.example/gamebase/oper-purchase/",
                gbIapConfiguration
            )
            return null
        }

        // Once all checks pass, any earlier init-failure report is cleared before the delegate is
        // initialized.
        getOrCreateReport(gbIapConfiguration.activity.applicationContext)?.clearPurchaseInitFailedInfo()

        // Delegate setup is posted to the UI thread, so init returns before it runs. Its outcome
        // is visible only through initializeResult and GbIapDelegate.isInitialized.
        gbIapConfiguration.activity.runOnUiThread {
            Logger.v(TAG, "GbIapDelegate.initialize()")
            try {
                GbIapDelegate.initialize(gbIapConfiguration)
                initStoreCode = storeCode

                this@PurchaseIAPAdapter.cachedContext = WeakReference(gbIapConfiguration.activity.applicationContext)
                // The listeners are registered only after initialize succeeds. A failed initialize
                // leaves no purchase or promotion callbacks in place.
                GbIapDelegate.setResultListener(iapPurchasesUpdatedListener)
                GamebasePurchaseBroadcastReceiver.setListener(promotionListener)
                // Clears any failure left by an earlier init attempt.
                initializeResult = null
            }
            catch (exception: Exception) {
                exception.printStackTrace()
                // An empty app key gets its own message instead of the exception details.
                val errorMessage = if (gbIapConfiguration.appKey.isEmpty())
                    "The app key of the IAP is empty.\nThis is not a normal situation."
                else
                    "Exception from GbIapDelegate.initialize().\n" +
                            "Error Message : ${exception.message}\n" +
                            "Stack Trace : ${TextUtils2.stackTraceToString(exception)}"
                Logger.e(TAG, errorMessage)

                initializeResult = GamebaseError.newErrorWithAppendMessage(PurchaseIAPAdapter::class.java.name, ERROR_PURCHASE_NOT_INITIALIZED, errorMessage, exception)
                logLevelFunc("${PurchaseIAPAdapter::class.java.simpleName}.init()", errorMessage, initializeResult)
            }
        }
        // Success and asynchronous failures alike return null here.
        return null
    }

    /**
     * IAP SDK의 「구매」 API 를 수행한다.
     */
    override fun purchase(
        activity: Activity,
        storeCode: String,
        itemSeq: Long,
        gamebasePayload: JSONObject,
        callback: (receipt: PurchasableReceipt?, exception: GamebaseException?) -> Unit
    ) {
        // Purchases by item sequence. The ID lookup runs first and the store purchase starts in
        // its callback. The processing flag stays set across both asynchronous steps.
        Logger.d(
            TAG,
            "purchase(${storeCode}, ${itemSeq})"
        )

        val initializeResult = getInitializeResult()
        if (initializeResult != null) {
            callback(null, initializeResult)
            return
        }

        // Refuses a second purchase while the flag is set, from either purchase overload.
        if (isProcessingPurchase()) {
            Logger.w(TAG, "Not finished previous purchasing yet.")
            callback(null, GamebaseError.newError(PurchaseIAPAdapter::class.java.name, ERROR_PURCHASE_IN_PROGRESS))
            return
        }
        // Set before the lookup, so the lookup's error path and each catch below clear it.
        setProcessingPurchase(true)
        try {
            //상품 시퀀스에 따른 상품 ID 를 요청한다.
            requestProductId(activity, storeCode, itemSeq, itemSeqMap) { itemId, requestProductException ->
                if (requestProductException != null) {
                    setProcessingPurchase(false)
                    callback(null, requestProductException)
                    return@requestProductId
                }

                // requestProductId supplies a non-null ID whenever it reports no error, so the
                // non-null assertion holds on this path.
                val purchaseParam = PurchaseParams.Builder()
                    .setMarketItemId(itemId!!)
                    .setDeveloperPayload(gamebasePayload.toString())
                    .build()
                try {
                    // The flag is cleared before the caller is notified, so the caller's callback
                    // may start another purchase.
                    GbIapDelegate.startPurchase(activity, storeCode, purchaseParam) { marketCode, result, purchaseReceipt ->
                        setProcessingPurchase(false)
                        if (result.isSuccess) {
                            Logger.d(
                                TAG,
                                "purchase.onPurchaseResponse() is succeeded : $marketCode, $purchaseReceipt"
                            )
                            // The caller receives the receipt first. Validation then only reports
                            // an invalid receipt and does not withhold it.
                            callback(purchaseReceipt, null)

                            if (!ReceiptValidator.isValid(purchaseReceipt)) {
                                getOrCreateReport(activity.applicationContext)?.reportPurchaseInvalidReceipt(purchaseReceipt)
                            }
                        }
                        else {
                            // The failed result is converted to a GamebaseException tagged with
                            // this class's name.
                            val gamebaseException = PurchasableConverter.toGamebaseException(result, PurchaseIAPAdapter::class.java.name)
                            Logger.w(
                                TAG,
                                "purchase.onPurchaseResponse() is failed : $gamebaseException"
                            )
                            callback(null, gamebaseException)
                        }
                    }
                }
                catch (ex: GbIapInProgressException) {
                    // The delegate refused because a purchase is already running there; this
                    // adapter's flag is cleared and an in-progress error is returned.
                    setProcessingPurchase(false)
                    callback(null,
                        GamebaseError.newError(PurchaseIAPAdapter::class.java.name, ERROR_PURCHASE_IN_PROGRESS, ex))
                }
                catch (ex: GbIapServiceNotInitException) {
                    setProcessingPurchase(false)
                    callback(null, createGbIapServiceNotInitGamebaseError(ex))
                }

            }
        }
        catch (ex: GbIapServiceNotInitException) {
            // Covers a not-initialized exception thrown synchronously by the product lookup before
            // any callback ran.
            setProcessingPurchase(false)
            callback(null, createGbIapServiceNotInitGamebaseError(ex))
        }
    }
    
    /**
     * Queries through GbIapDelegate.requestProducts using the caller's configuration. Receipts are
     * not validated or reported on this path.
     */
    override fun requestActivatedPurchases(
        activity: Activity,
        storeCode: String,
        purchasableConfiguration: PurchasableConfiguration,
        callback: (receiptList: List<PurchasableReceipt>?, exception: GamebaseException?) -> Unit
    ) {
        Logger.d(
            TAG,
            "requestActivatedPurchases($storeCode)"
        )

        val initializeResult = getInitializeResult()
        if (initializeResult != null) {
            callback(null, initializeResult)
            return
        }

        try {
            GbIapDelegate.requestProducts(activity, storeCode, purchasableConfiguration) { marketCode, result, purchaseReceiptList ->
                if (result.isSuccess) {
                    Logger.d(
                        TAG,
                        "requestActivatedPurchases.onPurchasesResponse() is succeeded : $marketCode, $purchaseReceiptList"
                    )
                    // Null entries are removed; a null list stays null and still counts as
                    // success.
                    callback(purchaseReceiptList?.filterNotNull(), null)
                }
                else {
                    val gamebaseException = PurchasableConverter.toGamebaseException(result, PurchaseIAPAdapter::class.java.name)
                    Logger.w(
                        TAG,
                        "requestActivatedPurchases.onPurchasesResponse() is failed : $gamebaseException"
                    )
                    callback(null, gamebaseException)
                }
            }
        }
        catch (ex: GbIapServiceNotInitException) {
            callback(null, createGbIapServiceNotInitGamebaseError(ex))
        }
    }

    /**
     * The activity may be null because the promotion listener calls this with whatever activity is
     * cached.
     */
    override fun requestConsumablePurchases(
        activity: Activity?,
        storeCode: String,
        purchasableConfiguration: PurchasableConfiguration,
        callback: (receiptList: List<PurchasableReceipt>?, exception: GamebaseException?) -> Unit
    ) {
        Logger.d(
            TAG,
            "requestConsumablePurchases($storeCode)"
        )

        val initializeResult = getInitializeResult()
        if (initializeResult != null) {
            callback(null, initializeResult)
            return
        }

        try {
            GbIapDelegate.requestPurchaseInfo(activity, storeCode, purchasableConfiguration) { marketCode, result, purchaseReceiptList ->
                if (result.isSuccess) {
                    Logger.d(
                        TAG,
                        "requestConsumablePurchases.onPurchasesResponse() is succeeded : $marketCode, $purchaseReceiptList"
                    )
                    // The caller gets the list with nulls removed before validation runs.
                    callback(purchaseReceiptList?.filterNotNull(), null)

                    // Each receipt is checked after the callback. An invalid one is reported
                    // through a report made from the activity's application context, which may be
                    // null here.
                    purchaseReceiptList?.forEach {
                        //영수증 필드 검사
                        if (!ReceiptValidator.isValid(it)) {
                            getOrCreateReport(activity?.applicationContext)?.reportPurchaseInvalidReceipt(it)
                        }
                    }
                }
                else {
                    val gamebaseException = PurchasableConverter.toGamebaseException(result, PurchaseIAPAdapter::class.java.name)
                    Logger.w(
                        TAG,
                        "requestConsumablePurchases.onPurchasesResponse() is failed : $gamebaseException"
                    )
                    callback(null, gamebaseException)
                }
            }
        }
        catch (ex: GbIapServiceNotInitException) {
            callback(null, createGbIapServiceNotInitGamebaseError(ex))
        }
    }

    /**
     * Returns consumable and subscription items separately. On success it also rebuilds
     * itemSeqMap, which requestProductId relies on.
     */
    override fun requestProductDetails(
        activity: Activity,
        storeCode: String,
        callback: (consumableProductList: List<PurchasableItem>?, subscriptionsItemsProductList: List<PurchasableItem>?, exception: GamebaseException?) -> Unit
    ) {
        Logger.d(
            TAG,
            "requestProductDetails($storeCode)"
        )

        val initializeResult = getInitializeResult()
        if (initializeResult != null) {
            callback(null, null, initializeResult)
            return
        }

        try {
            GbIapDelegate.queryConsumables(activity, storeCode) { marketCode, result, consumablesItemList, subscriptionsItemList ->
                if (result.isSuccess) {
                    Logger.d(
                        TAG,
                        "requestProductDetails.onProductDetailsResponse() is succeeded : $marketCode, $consumablesItemList, $subscriptionsItemList"
                    )
                    // The whole cache is rebuilt from each successful response. Subscription
                    // sequences are left out, so they go through the uncached lookup.
                    itemSeqMap.clear()
                    // Example: consumables with sequences 1 and 2 and a subscription with sequence
                    // 2 leave the map as {1 → ID of item 1}. A sequence listed in both lists is
                    // removed by the subscription pass.
                    consumablesItemList?.forEach {
                        itemSeqMap[it.itemSeq] = it.marketItemId.toString()
                    }
                    subscriptionsItemList?.forEach {
                        itemSeqMap.remove(it.itemSeq)
                    }

                    // The lists are passed through unchanged; only the cache excludes
                    // subscriptions.
                    callback(consumablesItemList, subscriptionsItemList, null)
                }
                else {
                    val gamebaseException = PurchasableConverter.toGamebaseException(result, PurchaseIAPAdapter::class.java.name)
                    Logger.w(TAG, "requestProductDetails.onProductDetailsResponse() is failed : $gamebaseException")
                    // A failed query leaves the existing cache untouched.
                    callback(null, null, gamebaseException)
                }
            }
        }
        catch (ex: GbIapServiceNotInitException) {
            callback(null, null, createGbIapServiceNotInitGamebaseError(ex))
        }
    }

    /**
     * Queries subscription status, including expired subscriptions when the configuration asks for
     * them.
     */
    override fun requestSubscriptionsStatus(
        activity: Activity,
        storeCode: String,
        purchasableConfiguration: PurchasableConfiguration,
        callback: (subscriptionList: List<PurchasableSubscriptionStatus>?, exception: GamebaseException?) -> Unit
    ) {
        val includeExpiredSubscriptions: Boolean = purchasableConfiguration.isIncludeExpiredSubscriptions
        Logger.d(
            TAG,
            "requestSubscriptionsStatus($storeCode, ${includeExpiredSubscriptions})"
        )

        val initializeResult = getInitializeResult()
        if (initializeResult != null) {
            callback(null, initializeResult)
            return
        }

        try {
            // The include-expired flag is the only part of the configuration passed to the
            // delegate.
            GbIapDelegate.queryPurchasesInternal(activity, storeCode, includeExpiredSubscriptions) { marketCode, result, purchaseReceiptList ->
                if (result.isSuccess) {
                    Logger.d(
                        TAG,
                        "requestSubscriptionsStatus.onSubscriptionsStatusResponse() is succeeded : $marketCode, $purchaseReceiptList"
                    )
                    // Null entries are removed before delivery; a null list stays null.
                    callback(purchaseReceiptList?.filterNotNull(), null)
                }
                else {
                    val gamebaseException = PurchasableConverter.toGamebaseException(result, PurchaseIAPAdapter::class.java.name)
                    Logger.w(
                        TAG,
                        "requestSubscriptionsStatus.onSubscriptionsStatusResponse() is failed : $gamebaseException"
                    )
                    callback(null, gamebaseException)
                }
            }
        }
        catch (ex: GbIapServiceNotInitException) {
            callback(null, createGbIapServiceNotInitGamebaseError(ex))
        }
    }

    /**
     * Purchases a product already described by GamebaseProduct. The market item ID is taken
     * directly, so no lookup or cache is involved, and subscriptions are not excluded here.
     */
    override fun purchase(
        activity: Activity,
        storeCode: String,
        gamebaseProduct: GamebasePurchase.GamebaseProduct,
        gamebasePayload: JSONObject,
        userId: String?,
        callback: (receipt: PurchasableReceipt?, exception: GamebaseException?) -> Unit
    ) {
        val itemId = gamebaseProduct.marketItemId
        val productId = gamebaseProduct.gamebaseProductId
        Logger.d(
            TAG,
            "purchase($storeCode, ${productId}, $userId)"
        )

        // Checks run in order: init state, purchase in progress, empty market item ID. The flag is
        // set only after all three pass.
        val initializeResult = getInitializeResult()
        if (initializeResult != null) {
            callback(null, initializeResult)
            return
        }

        if (isProcessingPurchase()) {
            Logger.w(TAG, "Not finished previous purchasing yet.")
            callback(null, GamebaseError.newError(PurchaseIAPAdapter::class.java.name, ERROR_PURCHASE_IN_PROGRESS))
            return
        }

        // An empty ID fails before the flag is set, so nothing needs clearing.
        if (itemId.isNullOrEmpty()) {
            val invalidateMessage = "marketItemId is null or empty in GamebaseProduct : $gamebaseProduct"
            Logger.w(
                TAG,
                invalidateMessage
            )
            callback(null, GamebaseError.newErrorWithAppendMessage(
                PurchaseIAPAdapter::class.java.name,
                ERROR_INVALID_INPUT_DATA,
                invalidateMessage
            ))
            return
        }

        setProcessingPurchase(true)
        // This mutates the caller's JSONObject, adding or overwriting the gamebaseProductId key
        // before it is serialized as the developer payload.
        gamebasePayload.put(GAMEBASE_PRODUCT_ID, productId)
        // userId may be null and is passed to the builder as given.
        val purchaseParam = PurchaseParams.Builder().setMarketItemId(itemId).setDeveloperPayload(gamebasePayload.toString()).setUserId(userId).build()
        try {
            // The completion callback clears the flag before the caller is notified, as in the
            // itemSeq overload.
            GbIapDelegate.startPurchase(activity, storeCode, purchaseParam) { marketCode, result, purchaseReceipt ->
                setProcessingPurchase(false)
                if (result.isSuccess) {
                    Logger.d(
                        TAG,
                        "purchase.onPurchaseResponse() is succeeded : $marketCode, $purchaseReceipt"
                    )
                    callback(purchaseReceipt, null)

                    // Validation runs after delivery and only reports an invalid receipt.
                    if (!ReceiptValidator.isValid(purchaseReceipt)) {
                        getOrCreateReport(activity.applicationContext)?.reportPurchaseInvalidReceipt(purchaseReceipt)
                    }
                }
                else {
                    val gamebaseException = PurchasableConverter.toGamebaseException(result, PurchaseIAPAdapter::class.java.name)
                    Logger.w(
                        TAG,
                        "purchase.onPurchaseResponse() is failed : $gamebaseException"
                    )
                    callback(null, gamebaseException)
                }
            }
        }
        catch (ex: GbIapInProgressException) {
            // A delegate-side in-progress refusal clears this adapter's flag and returns an
            // in-progress error.
            setProcessingPurchase(false)
            callback(null,
                GamebaseError.newError(PurchaseIAPAdapter::class.java.name, ERROR_PURCHASE_IN_PROGRESS, ex))
        }
        catch (ex: GbIapServiceNotInitException) {
            // A not-initialized exception thrown synchronously by startPurchase also clears the
            // flag.
            setProcessingPurchase(false)
            callback(null, createGbIapServiceNotInitGamebaseError(ex))
        }
    }

    /**
     * Empty body: calling it has no effect on the delegate.
     */
    override fun setUserId(userId: String?) {

    }

    /**
     * Empty body: debug mode is not passed to the delegate.
     */
    override fun setDebugMode(isDebug: Boolean) {

    }

    /**
     * Empty body: activity results are not forwarded.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

}

/**
 * Log tag for every Logger call in this file.
 */
private const val TAG = "PurchaseIAPAdapter"
/**
 * Prefix for the store adapter class name built in getAdapterClassFullName and the version check.
 */
private const val PURCHASE_ADAPTER_NAME_PREFIX = "Purchase"
/**
 * Package prefix; the lowercased store code is appended as the final package segment.
 */
private const val PURCHASE_ADAPTER_PACKAGE_PREFIX = "com.pridalio.android.gamebase.purchase."
/**
 * Compared with an exact, case-sensitive match against purchaseType by the promotion listener.
 */
private const val PURCHASEABLE_TYPE_PROMO = "Promo"
/**
 * Compared with Gamebase.getSDKVersion ignoring case; a difference makes init return a
 * version-mismatch error.
 */
private const val ADAPTER_VERSION = "2.82.0"
/**
 * JSON key added to the developer payload by the GamebaseProduct purchase.
 */
private const val GAMEBASE_PRODUCT_ID = "gamebaseProductId"

/**
 * Error code for version-mismatch errors from getAdapterVersionError.
 */
private const val ERROR_MISMATCH_VERSION = 1
/**
 * Error code for an itemSeq below 1, a subscription or unknown sequence, and an empty
 * marketItemId.
 */
private const val ERROR_INVALID_INPUT_DATA = 3
/**
 * Error code for init failures, a delegate that is not initialized, and thrown not-initialized
 * exceptions.
 */
private const val ERROR_PURCHASE_NOT_INITIALIZED = 4001
/**
 * Error code when this adapter or the delegate already has a purchase running.
 */
private const val ERROR_PURCHASE_IN_PROGRESS = 4003
