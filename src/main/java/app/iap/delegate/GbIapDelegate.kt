/*
 * Routes in-app purchase requests to a per-store PurchaseService and sorts the results the
 * services report. initialize disposes any earlier PurchaseServiceManager and may set an override
 * URL chosen from the zone, sandbox and store settings. It then creates a new manager and, on the
 * main thread, gives every service the shared resultForwarder before initializing it. The request
 * methods find their service through getService and fail until initialize has run. startPurchase
 * allows one purchase at a time by recording its listener, store code and product id;
 * dispatchResults hands the matching entry to that listener, clears the record and flag, and sends
 * the other entries to the setResultListener listener.
 */
package app.iap.delegate

import android.app.Activity
import app.iap3.ProductsListener
import app.iap3.PurchaseReceiptListener
import app.iap3.PurchaseResultsListener
import app.iap3.PurchaseService
import app.iap3.PurchaseServiceManager
import app.iap3.ReceiptsListener
import app.iap3.SubscriptionStatusListener
import com.gaa.sdk.iap.BuildConfig
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.base.purchase.internal.GamebaseInternalPurchasableInitConfiguration
import com.pridalio.android.gamebase.logLevelFunc
import com.pridalio.android.gamebase.purchase.toastiap.iap.GbIapInProgressException
import com.pridalio.android.gamebase.purchase.toastiap.iap.GbIapServiceNotInitException
import v2.PurchaseResultEntry
import purchase.PurchaseParams
import util.ForcedUrls
import util.MainThreadUtil
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock

object GbIapDelegate {
    /**
     * Set only at the end of initialize and read through isInitialized; nothing here resets it.
     */
    @JvmStatic
    private var initialized = false

    @JvmStatic
    private val lock = Any()

    /**
     * Set by startPurchase with compareAndSet and cleared only in dispatchResults once a pending
     * result reaches its listener, so any startPurchase before then throws
     * GbIapInProgressException.
     */
    @JvmStatic
    private val purchaseInProgress = AtomicBoolean()

    /**
     * Listener for the single purchase in progress; null once its result has been delivered.
     */
    @JvmStatic
    private var purchaseListener: PurchaseReceiptListener? = null

    /**
     * Receives every result entry not claimed by the pending purchase.
     */
    @JvmStatic
    private var resultListener: PurchaseResultsListener? = null

    @JvmStatic
    private var container: PurchaseServiceManager? = null

    /**
     * Store code and product id of the purchase in progress, which dispatchResults uses to find
     * its entry.
     */
    @JvmStatic
    private var pendingStoreCode: String? = null

    @JvmStatic
    private var pendingProductId: String? = null

    /**
     * The one listener given to every service, so all store results pass through dispatchResults.
     */
    @JvmStatic
    private val resultForwarder = PurchaseResultsListener { storeCode, reportInfos ->
        dispatchResults(storeCode, reportInfos)
    }

    // True only for ONESTORE when the bundled ONE store SDK is a 21.x version.
    @JvmStatic
    private fun isOneStoreBuild(configuration: GamebaseInternalPurchasableInitConfiguration): Boolean {
        if (configuration.storeCode != "ONESTORE") {
            return false
        }
        try {
            // VERSION_NAME is read as a static field through get(null); a missing field, a
            // non-String value or any exception gives false.
            val nameField = BuildConfig::class.java.getDeclaredField("VERSION_NAME")
            val version = nameField.get(null) as? String
            if (version != null && version.startsWith("21.")) {
                return true
            }
        } catch (ignored: Exception) {
        }
        return false
    }

    @JvmStatic
    private fun attachContainer(serviceManager: PurchaseServiceManager) {
        // Each service gets the result listener before its initialize call, so no service is
        // initialized without the forwarder in place.
        val services = serviceManager.allServices
        for (service in services) {
            service.setResultListener(resultForwarder)
            service.initialize()
        }
    }

    @JvmStatic
    private fun indexOfCompleted(list: List<PurchaseResultEntry>): Int {
        var index = 0
        for (item in list) {
            // index is incremented before the test, so the check catches wraparound past
            // Int.MAX_VALUE and the match is index - 1; e.g. a finished first entry makes index 1
            // and returns 0.
            if (index++ < 0) {
                throw ArithmeticException("Index overflow has happened.")
            }
            // The first finished entry wins; -1 means none.
            if (item.isFinished) {
                return index - 1
            }
        }
        return -1
    }

    @JvmStatic
    private fun indexOfMarketItem(list: List<PurchaseResultEntry>, marketItemId: String): Int {
        var index = 0
        for (item in list) {
            if (index++ < 0) {
                throw ArithmeticException("Index overflow has happened.")
            }
            // Only entries with an issued receipt are compared, market item ids match ignoring
            // case, and the first match is returned.
            if (item.isReceiptIssued) {
                val receipt = item.receipt
                if (receipt != null && receipt.marketItemId.equals(marketItemId, ignoreCase = true)) {
                    return index - 1
                }
            }
        }
        return -1
    }

    @Synchronized
    private fun getService(storeCode: String): PurchaseService {
        // Synchronized with initialize, so a lookup waits for a running initialize; with no
        // manager, every request method fails here with IllegalStateException.
        val manager = container
            ?: throw IllegalStateException("The in-app purchase service is not valid. You must activate the service by calling IapDelegate.initialize().")
        val service = manager.getService(storeCode)
        return service
    }

    @JvmStatic
    @Throws(InterruptedException::class)
    private fun runOnMainThread(runnable: Runnable) {
        // On the main thread the runnable runs inline; otherwise the caller blocks until it has
        // run.
        if (MainThreadUtil.isMainThread()) {
            runnable.run()
            return
        }

        // Blocks the calling thread until the runnable has run on the main thread.
        val executionLock = ReentrantLock()
        val condition = executionLock.newCondition()
        // The lock is taken before posting, so the posted runLocked cannot acquire it or signal
        // until await releases it; the signal therefore cannot fire before the caller is waiting.
        executionLock.lock()
        try {
            MainThreadUtil.post(Runnable { runLocked(executionLock, runnable, condition) })
            // await can throw InterruptedException, which is why this method and its callers
            // declare it.
            condition.await()
        } finally {
            executionLock.unlock()
        }
    }

    @Synchronized
    private fun notifyListener(storeCode: String, list: List<PurchaseResultEntry>) {
        // Synchronized with setResultListener, so this reads the listener most recently set.
        val listener = resultListener
        listener?.onResults(storeCode, list)
    }

    @JvmStatic
    private fun runLocked(lock: ReentrantLock, runnable: Runnable, condition: Condition) {
        // Taking the same lock means this runs only after the posting thread is parked in await.
        lock.lock()
        try {
            runnable.run()
            condition.signal()
        } finally {
            lock.unlock()
        }
    }

    @JvmStatic
    @Throws(InterruptedException::class)
    private fun disposeOnMainThread(serviceManager: PurchaseServiceManager) {
        runOnMainThread(Runnable { disposeContainer(serviceManager) })
    }

    @JvmStatic
    fun init() {
    }

    // Hands the result of the pending purchase to its listener and forwards the rest.
    private fun dispatchResults(storeCode: String, purchaseResultList: List<PurchaseResultEntry>) {
        // A mutable copy, so the claimed entry can be removed while purchaseResultList keeps its
        // indexes.
        val remaining = purchaseResultList.toMutableList()
        var index = -1
        // Only results from the pending store are searched; with no pending purchase,
        // pendingStoreCode is null and equals returns false. The first finished entry is
        // preferred, then the first issued receipt for the pending product id.
        if (storeCode.equals(pendingStoreCode, ignoreCase = true)) {
            index = indexOfCompleted(purchaseResultList)
            if (index == -1) {
                val productId = pendingProductId
                if (productId != null) {
                    index = indexOfMarketItem(purchaseResultList, productId)
                }
            }
        }
        // The claimed entry is left out of the forwarded list whether or not a purchase listener
        // was still set.
        if (index != -1) {
            val purchaseResult = purchaseResultList[index]
            synchronized(lock) {
                val listener = purchaseListener
                if (listener != null) {
                    listener.onResult(storeCode, purchaseResult, purchaseResult.receipt)
                    // The pending record and flag are cleared after onResult returns, so a
                    // startPurchase made from inside that callback still sees a purchase in
                    // progress.
                    pendingProductId = null
                    pendingStoreCode = null
                    purchaseListener = null
                    purchaseInProgress.set(false)
                }
            }
            remaining.removeAt(index)
        }
        // An empty remainder is not forwarded, so the result listener never gets an empty list
        // from here.
        if (remaining.isNotEmpty()) {
            notifyListener(storeCode, remaining)
        }
    }

    @JvmStatic
    private fun disposeContainer(serviceManager: PurchaseServiceManager) {
        val services = serviceManager.allServices
        for (service in services) {
            service.dispose()
        }
    }

    @JvmStatic
    private fun attachOnMainThread(serviceManager: PurchaseServiceManager) {
        runOnMainThread(Runnable { attachContainer(serviceManager) })
    }

    /**
     * True only for the alpha zone when isOneStoreBuild also holds.
     */
    @JvmStatic
    fun isAlphaOneStoreZone(configuration: GamebaseInternalPurchasableInitConfiguration): Boolean
        = configuration.zoneType == "alpha" && isOneStoreBuild(configuration)

    @JvmStatic
    fun isRealSandbox(configuration: GamebaseInternalPurchasableInitConfiguration): Boolean
        = configuration.zoneType == "real" && configuration.isLaunchingSandbox && isOneStoreBuild(configuration)

    /**
     * The elvis binds tighter than &&, so this needs a non-null, non-empty serverUrl and the
     * launching-sandbox flag.
     */
    @JvmStatic
    fun isSandboxServerUrl(configuration: GamebaseInternalPurchasableInitConfiguration): Boolean
        = configuration.serverUrl?.isEmpty()?.not() ?: false && configuration.isLaunchingSandbox

    /**
     * Checks run in order and the first match wins: real-zone sandbox, then alpha zone (each only
     * when isOneStoreBuild holds), then a non-empty serverUrl in sandbox. For example, a real-zone
     * sandbox config that also has a serverUrl gets the first ForcedUrls.pick value, not
     * serverUrl. Null means no override is set.
     */
    @JvmStatic
    fun getForcedUrl(configuration: GamebaseInternalPurchasableInitConfiguration): String?
        = when {
            isRealSandbox(configuration) -> ForcedUrls.pick(
                "hts/snbxaiipnnlusriecm",
                "tp:/ado-p-a.hcodevc.o",
            )
            isAlphaOneStoreZone(configuration) -> ForcedUrls.pick(
                "hts/apaaiipnnlusriecm",
                "tp:/lh-p-a.hcodevc.o",
            )
            isSandboxServerUrl(configuration) -> {
                configuration.serverUrl
            }
            else -> null
        }

    fun getResultForwarder(): PurchaseResultsListener {
        return resultForwarder
    }

    @Throws(GbIapServiceNotInitException::class)
    fun requestProducts(activity: Activity?, storeCode: String, configuration: PurchasableConfiguration, listener: ReceiptsListener) {
        getService(storeCode).purchase(activity, configuration, listener)
    }

    @Throws(GbIapInProgressException::class, GbIapServiceNotInitException::class)
    fun startPurchase(activity: Activity, storeCode: String, params: PurchaseParams, listener: PurchaseReceiptListener) {
        // compareAndSet tests and sets in one atomic step, so of two concurrent calls only one
        // proceeds.
        if (!purchaseInProgress.compareAndSet(false, true)) {
            throw GbIapInProgressException("User already processing the purchase order.")
        }
        synchronized(lock) {
            // The pending record is written before the service call, so a result arriving during
            // restorePurchases can already be matched.
            purchaseListener = listener
            pendingStoreCode = storeCode
            pendingProductId = params.productId
        }
        getService(storeCode).restorePurchases(activity, params)
    }

    @Throws(GbIapServiceNotInitException::class)
    fun queryConsumables(activity: Activity?, storeCode: String, listener: ProductsListener) {
        getService(storeCode).queryProducts(activity, listener)
    }

    @Throws(GbIapServiceNotInitException::class)
    fun queryPurchases(activity: Activity?, storeCode: String, listener: SubscriptionStatusListener) {
        queryPurchasesInternal(activity, storeCode, false, listener)
    }

    @Throws(GbIapServiceNotInitException::class)
    fun queryPurchasesInternal(activity: Activity?, storeCode: String, isSubscription: Boolean, listener: SubscriptionStatusListener) {
        getService(storeCode).queryPurchaseHistory(activity, isSubscription, listener)
    }

    @Synchronized
    fun setResultListener(listener: PurchaseResultsListener?) {
        resultListener = listener
    }

    @Throws(GbIapServiceNotInitException::class)
    fun requestPurchaseInfo(activity: Activity?, storeCode: String, configuration: PurchasableConfiguration, listener: ReceiptsListener) {
        getService(storeCode).checkPurchase(activity, configuration, listener)
    }

    @Synchronized
    fun initialize(configuration: GamebaseInternalPurchasableInitConfiguration) {
        // An earlier manager's services are disposed on the main thread first; an interrupt while
        // waiting is printed, and initialization continues.
        val previous = container
        if (previous != null) {
            try {
                disposeOnMainThread(previous)
            } catch (ignored: InterruptedException) {
                ignored.printStackTrace()
            }
        }
        try {
            // A failure in choosing or setting the override URL is logged through logLevelFunc and
            // does not stop initialization.
            val forcedUrl = getForcedUrl(configuration)
            if (forcedUrl != null) {
                Logger.v("GbIapDelegate", "MobillConfig.setForcedUrl($forcedUrl)")
                com.cynovio.android.iap.mobill.UrlOverride.setOverrideUrlString(forcedUrl)
            }
        } catch (e: Exception) {
            val gamebaseException = GamebaseException(
                "com.pridalio.android.gamebase.purchase.toastiap.iap.GbIapDelegate",
                -1,
                "Exception when calling MobillConfig.setForcedUrl",
                e,
            )
            logLevelFunc(
                "MobillConfig.setForcedUrl",
                gamebaseException.message.orEmpty(),
                gamebaseException,
            )
        }
        // container is assigned before the services are attached, and initialized is set only
        // after the main-thread attach has returned.
        val manager = PurchaseServiceManager.create(configuration)
        container = manager
        attachOnMainThread(manager)
        initialized = true
    }

    @Synchronized
    fun isInitialized(): Boolean
        = initialized

}
