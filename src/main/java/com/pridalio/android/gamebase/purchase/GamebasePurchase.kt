/*
 * Coordinates in-app purchases between a store-specific purchasable adapter and the game server,
 * which it reaches over the web socket. Each public request launches a coroutine that checks the
 * adapter, the socket and, for most requests, the login. It then turns the adapter's and the
 * socket's callbacks into suspending calls, merges store data with server product data, and posts
 * the result to the UI thread. Server products supply the gamebaseProductId values that store
 * items and receipts lack, and the merged item list is cached for the purchase-updated listener.
 * initialize must run before any request.
 */
package com.pridalio.android.gamebase.purchase

import android.app.Activity
import android.content.Intent
import auth.callbacks.AuthTokenCallback
import app.purchase.callback.JsonResultCallback
import app.purchase.callback.PurchaseCallback
import app.purchase.callback.PurchaseReceiptsCallback
import app.purchase.callback.ReceiptCallback
import app.purchase.callback.ReceiptListener
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.ErrorPredicates
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ReflectionException
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.GamebasePurchasable
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import com.pridalio.android.gamebase.base.purchase.PurchaseProvider
import com.pridalio.android.gamebase.base.purchase.internal.GamebaseInternalPurchasableInitConfiguration
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import com.pridalio.android.gamebase.internal.listeners.GamebaseSystemInfoStoreCodeChangedResult
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.reportEvent
import com.pridalio.android.gamebase.resource.CoroutineLauncher
import com.pridalio.android.gamebase.resource.Either
import com.pridalio.android.gamebase.util.runOnUiThread
import launching.LaunchingInfoListener
import errors2.PurchaseErrors
import events.Publisher
import com.pridalio.android.gamebase.websocket2.RequestCallback
import purchase.PurchaseInfo
import purchase.PurchasePlatformTypePayChorusPayment
import request.ProductListByMarketIdRequestParams
import request.ProductListRequestParams
import request.ProductRequestParams
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject

/**
 * Listens for launching info, published data and auth tokens so it can follow store code changes
 * and the current user id.
 */
class GamebasePurchase(activity: Activity, private val webSocket: GamebaseWebSocket?, private val initConfiguration: GamebaseInternalPurchasableInitConfiguration) : LaunchingInfoListener, Publisher, AuthTokenCallback {

    /**
     * Passed to the adapter through the configuration built in initialize, so it runs whenever the
     * adapter reports an updated purchase. A null receipt is only logged. A receipt that already
     * carries a gamebaseProductId is sent at once as a purchaseUpdated event with its JSON, or
     * "{}" when serialization yields null. Otherwise its id is filled from the cached items first.
     */
    private val purchaseUpdatedListener: (PurchasableReceipt?) -> Unit = { purchasableReceipt: PurchasableReceipt? ->
        if (purchasableReceipt == null) {
            Logger.w("GamebasePurchase", "receipt is null!")
        } else {
            val gamebaseProductId = purchasableReceipt.gamebaseProductId
            if (gamebaseProductId.isNullOrEmpty()) {
                // The receipt has no gamebaseProductId, so it is taken from the matching purchasable item.
                withItems { items ->
                    val item = items.firstOrNull { it.marketItemId == purchasableReceipt.marketItemId }
                    // If no cached item has the same marketItemId, the id becomes null and the
                    // event still fires. When the cache is empty, withItems fetches the list
                    // first, so this step can run later and on the UI thread.
                    purchasableReceipt.gamebaseProductId = item?.gamebaseProductId
                    GamebaseEventHandlerManager.notifyAllHandlers(
                        GamebaseEventMessage("purchaseUpdated", purchasableReceipt.toJsonString() ?: "{}")
                    )
                }
            } else {
                GamebaseEventHandlerManager.notifyAllHandlers(
                    GamebaseEventMessage("purchaseUpdated", purchasableReceipt.toJsonString() ?: "{}")
                )
            }
        }
    }

    /**
     * Stays null until initialize creates an adapter. While it is null, setDebugMode,
     * onActivityResult and onAuthToken do nothing, and requests fail with an error.
     */
    private var purchasable: GamebasePurchasable? = null
    /**
     * Set when initialize cannot load the adapter class. validateSocketAndPurchasable returns it
     * before any other check, so every later request fails with it until initialize runs again and
     * clears it.
     */
    private var initError: GamebaseException? = null
    /**
     * Each request reads this when its coroutine runs, so a new value delivered through publish
     * applies to requests from then on.
     */
    var storeCode: String = initConfiguration.storeCode

    /**
     * Copy-on-write set, so each notification loop iterates a snapshot. A listener may add or
     * remove listeners from inside a callback without a ConcurrentModificationException, and a
     * callback registered twice is kept once.
     */
    private val listeners: MutableSet<PurchaseCallback> = CopyOnWriteArraySet()
    /**
     * Last merged list from requestItemListPurchasableInternal, read by withItems. itemsLock makes
     * its clear-and-refill a single step, so a reader never sees the list half rebuilt.
     */
    private val items: MutableList<PurchasableItem> = CopyOnWriteArrayList()
    private val itemsLock = Any()

    /**
     * Runs the shared init, socket and adapter checks before the login check, so an adapter load
     * failure is reported ahead of NOT_LOGGED_IN. Returns null only when every check passes.
     */
    private fun checkPrerequisites(
        socket: GamebaseWebSocket?,
        purchasable: GamebasePurchasable?
    ): GamebaseException? {
        val error = validateSocketAndPurchasable(socket, purchasable)
        if (ErrorPredicates.isFailure(error)) {
            return error
        }
        if (isLoggedIn().not()) {
            Logger.w("GamebasePurchase", "Not logged in.")
            return GamebaseError.newError(
                "com.pridalio.android.gamebase.purchase.GamebasePurchase",
                GamebaseError.NOT_LOGGED_IN
            )
        }
        return null
    }

    /**
     * Has no effect before initialize has created the adapter.
     */
    fun setDebugMode(isDebug: Boolean) {
        purchasable?.setDebugMode(isDebug)
    }

    /**
     * Creates the adapter for the configured platform type. It then initializes the adapter with a
     * copy of the configuration that carries purchaseUpdatedListener and returns whatever error
     * the adapter's init reports. Clearing initError first lets a repeated call recover from an
     * earlier load failure.
     */
    fun initialize(): GamebaseException? {
        Logger.d("GamebasePurchase", "GamebasePurchase.initialize($initConfiguration)")

        initError = null
        return try {
            purchasable = PurchaseProvider.newPurchasable(initConfiguration.purchasePlatformType)
            val configuration: GamebaseInternalPurchasableInitConfiguration =
                initConfiguration.copy(
                    userPurchaseUpdatedListener = purchaseUpdatedListener
                )
            purchasable?.init(configuration)
        } catch (e: ReflectionException) {
            // The load failure is not returned from this call. It is stored here and surfaced by
            // the next request through validateSocketAndPurchasable.
            initError = GamebaseError.newErrorWithAppendMessage(
                "com.pridalio.android.gamebase.purchase.GamebasePurchase",
                10,
                "Purchasable adapter is not included in the build.",
                e
            )
            null
        }
    }

    /**
     * Removes every listener, whatever callback interfaces it implements.
     */
    fun clearListeners() {
        listeners.clear()
    }

    /**
     * Buys by item sequence number. The coroutine checks prerequisites, builds the user info JSON
     * and waits for the adapter's purchase result on the main dispatcher. The callback always
     * receives that receipt and error on the UI thread.
     */
    fun requestPurchase(
        activity: Activity,
        gamebaseItemSeq: Long,
        callback: GamebaseDataCallback<PurchasableReceipt>
    ): Job {
        return CoroutineLauncher.launchNamed(
            "GamebasePurchase.requestPurchase"
        ) {

            // Captured once, so the check and the purchase both use the same adapter even if
            // initialize replaces it meanwhile.
            val purchasableValue = purchasable
            val error = checkPrerequisites(webSocket, purchasableValue)
            if (ErrorPredicates.isFailure(error)) {
                runOnUiThread {
                    callback.onCallback(null, error)
                }
                return@launchNamed
            }
            val userInfo = buildUserInfo()
            val (receipt: PurchasableReceipt?, purchaseError: GamebaseException?) = suspendPurchase(
                purchasableValue!!,
                activity,
                storeCode,
                gamebaseItemSeq,
                userInfo
            )

            // Purchase listeners hear only about purchases that produced a receipt, together with
            // any error that came with it. A failure with no receipt reaches the callback alone.
            if (receipt != null) {
                notifyPurchaseListeners(
                    initConfiguration.appKey,
                    storeCode, gamebaseItemSeq, null, null, receipt, purchaseError
                )
            }
            runOnUiThread {
                callback.onCallback(receipt, purchaseError)
            }
        }
    }

    /**
     * Buys by gamebaseProductId. The product is fetched from the server first, and the adapter
     * purchase then uses that product and the optional payload. Unlike the sequence overload,
     * listeners also hear about failures, except when the product lookup itself fails; that error
     * reaches only the callback.
     */
    fun requestPurchase(
        activity: Activity,
        gamebaseProductId: String,
        payload: String?,
        callback: GamebaseDataCallback<PurchasableReceipt>
    ): Job {
        return CoroutineLauncher.launchNamed(
            "GamebasePurchase.requestPurchase"
        ) {
            val purchasableValue = purchasable
            val error = checkPrerequisites(webSocket, purchasableValue)
            if (ErrorPredicates.isFailure(error)) {
                runOnUiThread {
                    callback.onCallback(null, error)
                }
                return@launchNamed
            }
            val result = requestProduct(webSocket!!, gamebaseProductId)
            if (result is Either.Right) {
                try {
                    // The server may answer with no product or an unparsable one, so value can be
                    // null. That exception, like any thrown during the purchase, is caught below
                    // and turned into error 4999 for both the listeners and the callback.
                    val product = result.value!!
                    val (receipt: PurchasableReceipt?, purchaseError: GamebaseException?) = suspendPurchaseWithProduct(
                        purchasableValue!!,
                        activity,
                        storeCode,
                        product,
                        buildUserInfo(),
                        payload
                    )

                    notifyPurchaseListeners(initConfiguration.appKey, storeCode, null, gamebaseProductId, payload, receipt, purchaseError)

                    runOnUiThread {
                        callback.onCallback(receipt, purchaseError)
                    }
                } catch (ex: Exception) {
                    val exception = GamebaseError.newError("com.pridalio.android.gamebase.purchase.GamebasePurchase", 4999, ex)
                    notifyPurchaseListeners(initConfiguration.appKey, storeCode, null, gamebaseProductId, payload, null, exception)

                    runOnUiThread {
                        callback.onCallback(null, exception)
                    }
                }
            } else if (result is Either.Left) {
                runOnUiThread {
                    callback.onCallback(null, result.error)
                }
            }
        }
    }

    /**
     * Forwards the activity result to the adapter. It does nothing before initialize has created
     * one.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        purchasable?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Each listener receives only the notifications whose callback interfaces it implements.
     * Adding the same instance twice has no extra effect.
     */
    fun addListener(callback: PurchaseCallback) {
        listeners.add(callback)
    }

    fun removeListener(callback: PurchaseCallback) {
        listeners.remove(callback)
    }

    /**
     * Returns only items that both the store and the server mark active. Before the callback runs,
     * it also sends the init settings to JsonResultCallback listeners.
     */
    fun requestItemListPurchasable(
        activity: Activity,
        callback: GamebaseDataCallback<List<PurchasableItem>>,
    ): Job {
        return requestItemListPurchasableInternal(
            activity, webSocket, purchasable,
            "requestItemListPurchasable",
            RequestItemType.ONLY_VALID,
            GamebaseDataCallback { items, error ->
                notifyItemListCallback(callback, items, error)
            }
        )
    }

    /**
     * Same merge as requestItemListPurchasable, but with RequestItemType.ALL. Inactive store items
     * and the server's invalid products are included, and no init listeners are notified.
     */
    fun requestItemListAtIAPConsole(
        activity: Activity,
        callback: GamebaseDataCallback<List<PurchasableItem>>
    ): Job {
        return requestItemListPurchasableInternal(
            activity, webSocket, purchasable,
            "requestItemListAtIAPConsole",
            RequestItemType.ALL,
            GamebaseDataCallback { items, error ->
                notifyCallback(callback, items, error)
            }
        )
    }

    /**
     * Loads server products and store product details at the same time, then keeps one merged item
     * for each server product that has a matching store item. The server result is awaited first,
     * so when both calls fail, its error is the one reported. Only the socket and the adapter are
     * checked, not the login. Every outcome reaches the callback on the UI thread, and a
     * successful merge also replaces the items cache.
     */
    private fun requestItemListPurchasableInternal(
        activity: Activity,
        socket: GamebaseWebSocket?,
        purchasable: GamebasePurchasable?,
        jobTag: String,
        type: RequestItemType,
        callback: GamebaseDataCallback<List<PurchasableItem>>
    ): Job {
        return CoroutineLauncher.launchNamed(
            "requestItemListPurchasableInternal.$jobTag"
        ) {
            val error = validateSocketAndPurchasable(socket, purchasable)
            if (ErrorPredicates.isFailure(error)) {
                runOnUiThread {
                    callback.onCallback(null, error)
                }
                return@launchNamed
            }
            val gbJob = async { requestProductsFromServer(socket!!, type) }
            val iapJob =
                async { suspendIAPRequestProductDetails(purchasable!!, activity, storeCode, type) }
            val (externalProducts, error1) = gbJob.await()
            if (ErrorPredicates.isFailure(error1)) {
                runOnUiThread {
                    callback.onCallback(null, error1)
                }
                return@launchNamed
            }

            val (storeItems, error2) = iapJob.await()
            if (ErrorPredicates.isFailure(error2)) {
                runOnUiThread {
                    callback.onCallback(null, error2)
                }
                return@launchNamed
            }
            val mappedItems = mutableListOf<PurchasableItem>()
            // Example: server products A and B, with a store item for A only, give one item, A,
            // and B is dropped. A matched product whose store copy fails to reparse is dropped as
            // well.
            externalProducts?.forEach { product: GamebaseProduct ->
                val found = storeItems?.find {
                    // The payment platform matches store items by paymentProductId instead of marketItemId.
                    if (initConfiguration.purchasePlatformType == PurchasePlatformTypePayChorusPayment) {
                        it.marketItemId == product.paymentProductId
                    } else {
                        it.marketItemId == product.marketItemId
                    }
                }
                var mapped: PurchasableItem? = null
                if (found != null) {
                    // Edits a copy rebuilt from the store item's string form rather than the
                    // store's own object.
                    mapped = copyItem(found)
                    if (mapped != null) {
                        mapped.gamebaseProductId = product.gamebaseProductId
                        // An item is active only if both sides say so. For example, active in the
                        // store but inactive on the server gives false.
                        mapped.isActive = mapped.isActive && product.isActive
                        mapped.itemName = product.gamebaseProductName
                    }
                }

                if (mapped != null) {
                    mappedItems.add(mapped)
                }
            }

            // Clear and addAll run under the same lock that withItems uses, so its snapshot is
            // either the whole old list or the whole new one.
            synchronized(itemsLock) {
                items.clear()
                items.addAll(mappedItems)
            }

            runOnUiThread {
                callback.onCallback(mappedItems, null)
            }
        }
    }

    /**
     * ONLY_VALID keeps the server's valid products and the active store items. ALL adds the
     * server's invalid products and keeps every store item.
     */
    enum class RequestItemType {
        ONLY_VALID, ALL
    }

    /**
     * Turns the socket callback into a suspending call. ProductListCallback resumes the
     * continuation with either the products or an error.
     */
    private suspend fun requestProductsFromServer(
        socket: GamebaseWebSocket,
        type: RequestItemType
    ) = suspendCoroutine<Pair<List<GamebaseProduct>?, GamebaseException?>> { cont ->
        val requestParams = ProductListRequestParams()
        socket.request(requestParams, ProductListCallback(type, cont, requestParams).asRequestCallback(requestParams.requestName))
    }

    /**
     * Store side of the merge. With ONLY_VALID, inactive store items are filtered out before
     * merging. The store error is passed along unchanged next to whatever items arrived.
     */
    private suspend fun suspendIAPRequestProductDetails(
        purchasable: GamebasePurchasable,
        activity: Activity,
        storeCode: String,
        type: RequestItemType
    ) = suspendCoroutine<Pair<List<PurchasableItem>?, GamebaseException?>> { cont ->
        purchasable.requestProductDetails(activity, storeCode) { items, _, error ->
            val result = if (type == RequestItemType.ONLY_VALID) items?.filter { it.isActive } else items
            cont.resume(Pair(result, error))
        }
    }

    /**
     * Lists unconsumed purchases after filling their gamebaseProductId from the server, then posts
     * the result to the UI thread.
     */
    fun requestItemListOfNotConsumed(
        activity: Activity,
        configuration: PurchasableConfiguration,
        callback: GamebaseDataCallback<List<PurchasableReceipt>>
    ) {
        val requestName = "GamebasePurchase.requestItemListOfNotConsumed"

        requestConsumablePurchasesInternal(
            initConfiguration.appKey, webSocket, purchasable, activity, configuration,
            storeCode, requestName,
            GamebaseDataCallback { result, error ->
                notifyNotConsumedCallback(callback, result, error)
            }
        )
    }

    /**
     * Lists activated purchases through the same id-filling path and posts the result to the UI
     * thread.
     */
    fun requestActivatedPurchases(
        activity: Activity,
        configuration: PurchasableConfiguration,
        callback: GamebaseDataCallback<List<PurchasableReceipt>>
    ) {
        val requestName = "GamebasePurchase.requestActivatedPurchases"

        requestActivatedPurchasesInternal(
            initConfiguration.appKey, webSocket, purchasable, activity, configuration,
            storeCode, requestName,
            GamebaseDataCallback { result, error -> notifyActivatedPurchasesCallbackTask(callback, result, error) }
        )
    }

    /**
     * Queries subscription status from the adapter, fills missing product ids from the server,
     * then posts the result to the UI thread.
     */
    fun requestSubscriptionsStatus(
        activity: Activity,
        configuration: PurchasableConfiguration,
        callback: GamebaseDataCallback<List<PurchasableSubscriptionStatus>>
    ) {
        val requestName = "GamebasePurchase.requestSubscriptionsStatus"

        requestSubscriptionsStatusInternal(
            initConfiguration.appKey, webSocket, purchasable, activity, configuration,
            storeCode, requestName,
            GamebaseDataCallback { result, error ->
                notifySubscriptionsStatusCallback(callback, result, error)
            }
        )
    }

    /**
     * Reruns the unconsumed-purchase flow with a default configuration, which delivers each valid
     * receipt to ReceiptListener listeners again. The caller learns only success or failure,
     * because success always yields PurchasableRetryTransactionResult.empty().
     */
    fun requestRetryTransaction(
        activity: Activity,
        callback: GamebaseDataCallback<PurchasableRetryTransactionResult>
    ) {
        val requestName = "GamebasePurchase.requestRetryTransaction"
        val configuration = PurchasableConfiguration.newBuilder().build()

        requestConsumablePurchasesInternal(
            initConfiguration.appKey, webSocket, purchasable, activity, configuration,
            storeCode, requestName,
            GamebaseDataCallback { list, error ->
                requestRetryTransactionCallback(callback, list, error)
            }
        )
    }

    /**
     * Prerequisites are checked on the calling thread, so a failure reaches the callback before
     * any coroutine starts. The adapter call and the id lookups then run in a coroutine on the
     * main dispatcher. serviceName carries the app key to the listeners.
     */
    private fun requestConsumablePurchasesInternal(
        serviceName: String,
        socket: GamebaseWebSocket?,
        purchasable: GamebasePurchasable?,
        activity: Activity,
        configuration: PurchasableConfiguration,
        storeCode: String,
        requestName: String,
        callback: GamebaseDataCallback<List<PurchasableReceipt>>?
    ) {
        val error = checkPrerequisites(socket, purchasable)
        if (ErrorPredicates.isFailure(error)) {
            callback?.onCallback(null, error)
            return
        }
        CoroutineLauncher.launchNamed(requestName, Dispatchers.Main) {
            val (receipts, platformError) = suspendCoroutine<Pair<List<PurchasableReceipt>?, GamebaseException?>> { cont ->
                purchasable!!.requestConsumablePurchases(
                    activity,
                    storeCode,
                    configuration
                ) { list, exception ->
                    cont.resume(Pair(list, exception))
                }
            }
            // On a store error, the raw receipts go to the batch listeners and the callback
            // without any ids filled, and no server lookups are made.
            if (ErrorPredicates.isFailure(platformError)) {
                notifyStatusListeners(
                    serviceName,
                    null,
                    receipts,
                    platformError
                )
                callback?.onCallback(receipts, platformError)
                return@launchNamed
            }
            // Receipts whose id lookup fails are dropped here and reported one at a time to the
            // batch listeners.
            val (hsReceipts, hsError) = toValidReceiptWithException(
                receipts, serviceName, socket!!, storeCode
            )
            // platformError is a success at this point, so every remaining receipt reaches the
            // ReceiptListener listeners.
            hsReceipts?.forEach {
                handleReceiptResult(storeCode, it, platformError)
            }
            // Skipped when the store returned a null list, since hsReceipts is then null too.
            hsReceipts?.let {
                notifyStatusListeners(
                    serviceName,
                    null,
                    it,
                    hsError
                )
            }
            callback?.onCallback(hsReceipts, hsError)
        }
    }

    /**
     * Unlike the receipt flows, a store error does not stop the id lookups. The callback receives
     * the store error in preference to any lookup error.
     */
    private fun requestSubscriptionsStatusInternal(
        serviceName: String,
        socket: GamebaseWebSocket?,
        purchasable: GamebasePurchasable?,
        activity: Activity,
        configuration: PurchasableConfiguration,
        storeCode: String,
        requestName: String,
        callback: GamebaseDataCallback<List<PurchasableSubscriptionStatus>>?
    ) {
        val error = checkPrerequisites(socket, purchasable)
        if (ErrorPredicates.isFailure(error)) {
            callback?.onCallback(null, error)
            return
        }
        CoroutineLauncher.launchNamed(
            requestName,
            Dispatchers.Main
        ) {
            val (statuses, platformError) = suspendCoroutine<Pair<List<PurchasableSubscriptionStatus>?, GamebaseException?>> { cont ->
                purchasable!!.requestSubscriptionsStatus(
                    activity,
                    storeCode,
                    configuration
                ) { list, exception ->
                    cont.resume(Pair(list, exception))
                }
            }
            val (hsStatuses, hsError) =
                toValidReceiptWithException(statuses, serviceName, socket!!, storeCode)

            // Example: store error E1 and lookup error E2 give E1. No store error and every lookup
            // failing with E2 give E2 and a null list.
            callback?.onCallback(hsStatuses, platformError ?: hsError)
        }
    }

    /**
     * Works like the consumable flow, with three differences. A store error does not skip the
     * lookups, the batch listeners are not notified, and receipts reach ReceiptListener listeners
     * only when the store reported no error.
     */
    private fun requestActivatedPurchasesInternal(
        serviceName: String,
        socket: GamebaseWebSocket?,
        purchasable: GamebasePurchasable?,
        activity: Activity,
        configuration: PurchasableConfiguration,
        storeCode: String,
        requestName: String,
        callback: GamebaseDataCallback<List<PurchasableReceipt>>?
    ) {
        val error = checkPrerequisites(socket, purchasable)
        if (ErrorPredicates.isFailure(error)) {
            callback?.onCallback(null, error)
            return
        }
        CoroutineLauncher.launchNamed(requestName, Dispatchers.Main) {
            val (receipts, platformError) = suspendCoroutine<Pair<List<PurchasableReceipt>?, GamebaseException?>> { cont ->
                purchasable!!.requestActivatedPurchases(
                    activity,
                    storeCode,
                    configuration
                ) { list, exception ->
                    cont.resume(Pair(list, exception))
                }
            }
            val (hsReceipts, hsError) = toValidReceiptWithException(
                receipts, serviceName, socket!!, storeCode
            )
            hsReceipts?.forEach {
                handleReceiptResult(storeCode, it, platformError)
            }
            // The store error wins over a lookup error, even when some receipts were resolved and
            // are returned alongside it.
            val resultError = platformError ?: hsError
            callback?.onCallback(hsReceipts, resultError)
        }
    }

    /**
     * Reduces the receipt list to a result object. On success the receipts are not passed on and
     * an empty result is delivered; on failure the error goes out with no result. Both paths post
     * to the UI thread.
     */
    private fun requestRetryTransactionCallback(
        callback: GamebaseDataCallback<PurchasableRetryTransactionResult>,
        retryItemResults: List<PurchasableReceipt>?,
        error: GamebaseException?
    ) {
        when {
            ErrorPredicates.isSuccess(error) -> {
                runOnUiThread {
                    callback.onCallback(PurchasableRetryTransactionResult.empty(), null)
                }
            }
            else -> {
                runOnUiThread {
                    callback.onCallback(null, error)
                }
            }
        }
    }

    /**
     * Either.Right may carry null when the server response has no product or fails to parse, and
     * requestPurchase treats that as an error.
     */
    private suspend fun requestProduct(socket: GamebaseWebSocket, gamebaseProductId: String) =
        suspendCoroutine<Either<GamebaseProduct?>> { cont ->
            val requestParams = ProductRequestParams(gamebaseProductId)
            socket.request(requestParams, ProductCallback(gamebaseProductId, cont, requestParams).asRequestCallback(requestParams.requestName))
        }

    /**
     * Passes each new user id to the adapter. Tokens that arrive before initialize are ignored.
     */
    override fun onAuthToken(token: AuthToken, state: String?, error: String?) {
        purchasable?.setUserId(token.userId)
    }

    /**
     * Only store-code-changed results are used; any other published data is ignored.
     */
    override fun <T : Any?> publish(data: T) {
        if (data is GamebaseSystemInfoStoreCodeChangedResult) {
            storeCode = data.newStoreCode
        }
    }

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
    }

    /**
     * Server answer to a product list request. products holds the valid products and
     * invalidProducts the rest; invalidProducts is used only for RequestItemType.ALL.
     */
    data class GamebaseProductListResponse(
        val products: List<GamebaseProduct>?,
        val invalidProducts: List<GamebaseProduct>?
    ) : ValueObject() {
        override fun toString(): String {
            return toJsonString()
        }

        companion object {
            @JvmStatic
            fun from(response: String?): GamebaseProductListResponse? {
                return if (response == null) {
                    null
                } else try {
                    ValueObject.fromJson(
                        response,
                        GamebaseProductListResponse::class.java
                    )
                } catch (e: Exception) {
                    null
                }
            }
        }
    }

    data class GamebaseProductResponse(
        val product: GamebaseProduct?
    ) : ValueObject() {
        override fun toString(): String {
            return toJsonString()
        }

        companion object {
            @JvmStatic
            fun from(response: String?): GamebaseProductResponse? {
                return if (response == null) {
                    null
                } else try {
                    ValueObject.fromJson(response, GamebaseProductResponse::class.java)
                } catch (e: Exception) {
                    null
                }
            }
        }
    }

    /**
     * Server-side product record. marketItemId links it to store items on most platforms, while
     * paymentProductId does so on the payment platform. gamebaseProductId is the id copied into
     * items and receipts.
     */
    data class GamebaseProduct(
        val marketItemId: String?,
        val gamebaseProductId: String?,
        val paymentProductId: String?,
        val gamebaseProductName: String?,
        val isActive: Boolean
    ) : ValueObject() {
        override fun toString(): String {
            return toJsonString()
        }
    }

    /**
     * Only listeners that are ReceiptCallback instances are told about purchases. The sequence
     * overload passes a null product id and payload, and the product overload passes a null
     * sequence.
     */
    private fun notifyPurchaseListeners(serviceName: String,
                                        storeCode: String,
                                        gamebaseItemSeq: Long?,
                                        gamebaseProductId: String?,
                                        payload: String?,
                                        receipt: PurchasableReceipt?,
                                        error: GamebaseException?) {
        val iterator: Iterator<PurchaseCallback> = listeners.iterator()
        while (iterator.hasNext()) {
            (iterator.next() as? ReceiptCallback)?.onPurchaseResult(serviceName, storeCode, gamebaseItemSeq, gamebaseProductId, payload, receipt, error)
        }
    }

    /**
     * Picks the product set by type. ONLY_VALID gives response.products, which is null if parsing
     * failed. ALL joins the valid and invalid products, which gives an empty list rather than null
     * in that case.
     */
    private class ProductListCallback(
        private val type: RequestItemType,
        private val continuation: Continuation<Pair<List<GamebaseProduct>?, GamebaseException?>>,
        request: ProductListRequestParams
    ) : GamebaseDataCallback<String> {
        override fun onCallback(data: String?, exception: GamebaseException?) {
            if (exception != null) {
                continuation.resume(Pair(null, exception))
                return
            }
            val response = GamebaseProductListResponse.from(data)
            val products = when (type) {
                RequestItemType.ONLY_VALID -> response?.products
                RequestItemType.ALL -> response?.products.orEmpty() + response?.invalidProducts.orEmpty()
            }
            continuation.resume(Pair(products, null))
        }
    }

    /**
     * Resumes with Left on a transport or server error, and otherwise with Right holding the
     * parsed product, which may be null.
     */
    private class ProductCallback(
        productId: String,
        private val continuation: Continuation<Either<GamebaseProduct?>>,
        request: ProductRequestParams
    ) : GamebaseDataCallback<String> {
        override fun onCallback(data: String?, exception: GamebaseException?) {
            if (exception != null) {
                continuation.resume(Either.left(exception))
                return
            }
            continuation.resume(Either.right(GamebaseProductResponse.from(data)?.product))
        }
    }

    /**
     * Right(null) here means there was no parsable answer. resolveSingleItem reports that the same
     * way as an empty match.
     */
    private class ProductListByMarketIdCallback(
        marketItemId: String,
        private val continuation: Continuation<Either<List<GamebaseProduct>?>>,
        request: ProductListByMarketIdRequestParams
    ) : GamebaseDataCallback<String> {
        override fun onCallback(data: String?, exception: GamebaseException?) {
            if (exception != null) {
                continuation.resume(Either.left(exception))
                return
            }
            continuation.resume(Either.right(GamebaseProductListResponse.from(data)?.products))
        }
    }

    /**
     * Hands a gateway answer to a callback that reads the response text: a transport error or an
     * unsuccessful response goes on as the error, a missing response as PurchaseErrors'.
     */
    private fun GamebaseDataCallback<String>.asRequestCallback(requestName: String) =
        RequestCallback { _, response, exception ->
            when {
                ErrorPredicates.isFailure(exception) -> onCallback(null, exception)
                response == null -> onCallback(null, PurchaseErrors.webSocketNullError)
                !response.isSuccessful -> onCallback(
                    null,
                    response.createException(GamebasePurchase::class.java.name, requestName)
                )
                else -> onCallback(response.toString(), null)
            }
        }

    /**
     * Fills gamebaseProductId by starting one server lookup per record at the same time and
     * waiting for all of them. The output keeps the input order: (record, null) on success and
     * (null, error) on failure.
     */
    private suspend fun <T : PurchaseInfo> toFilledIdWithException(
        purchaseInfos: List<T>,
        socket: GamebaseWebSocket,
        storeCode: String
    ): List<Pair<T?, GamebaseException?>> = coroutineScope {
        purchaseInfos.map { info ->
            async {
                val marketItemId = info.marketItemId
                // Records that already have an id need no lookup. Amazon records without a
                // marketItemId are passed through as they are, with no id.
                if (!info.gamebaseProductId.isNullOrEmpty() || isAmazonWithoutId(storeCode, marketItemId)) {
                    return@async Pair<T?, GamebaseException?>(info, null)
                }
                // For any other record, a null marketItemId is sent as an empty string, and the
                // server lookup decides the outcome.
                val result = resolveSingleItem(
                    requestProductsByMarketItemId(socket, marketItemId ?: ""),
                    storeCode,
                    marketItemId ?: ""
                )
                when (result) {
                    is Either.Right -> {
                        // The record is updated in place, so the same instance the adapter
                        // returned now carries the id.
                        info.gamebaseProductId = result.value.gamebaseProductId
                        Pair<T?, GamebaseException?>(info, null)
                    }
                    is Either.Left -> Pair<T?, GamebaseException?>(null, result.error)
                }
            }
        }.awaitAll()
    }

    /**
     * Keeps every record whose id could be filled and reports each failure to the batch listeners.
     * Examples: 3 records with 1 failed lookup give the other 2 and no error. 2 records that both
     * fail give null and the first failure's error. An empty list gives an empty list and no
     * error, and a null list gives null and no error.
     */
    private suspend fun <T : PurchaseInfo> toValidReceiptWithException(
        platformList: List<T>?,
        serviceName: String,
        socket: GamebaseWebSocket,
        storeCode: String
    ): Pair<List<T>?, GamebaseException?> {
        if (platformList == null) {
            return Pair(null, null)
        }
        val resultList = toFilledIdWithException(platformList, socket, storeCode)

        resultList.forEach { (receipt, error) ->
            if (ErrorPredicates.isFailure(error)) {
                // receipt is null for a failed lookup, because toFilledIdWithException drops the
                // record on error.
                notifyStatusListeners(serviceName, receipt, null, error)
            }
        }
        val purchaseInfo = resultList.mapNotNull { it.first }
        return if (purchaseInfo.isNotEmpty()) {
            Pair(purchaseInfo, null)
        } else {
            val error = resultList.firstNotNullOfOrNull { it.second }
            if (error != null) {
                Pair(null, error)
            } else {
                Pair(purchaseInfo, null)
            }
        }
    }

    /**
     * Delivers the receipt to ReceiptListener listeners only when error is a success and the
     * receipt is present.
     */
    private fun handleReceiptResult(
        storeCode: String,
        receipt: PurchasableReceipt?,
        error: GamebaseException?
    ) {
        if (ErrorPredicates.isSuccess(error) && receipt != null) {
            listeners.iterator().forEach {
                (it as? ReceiptListener)?.onReceipt(storeCode, receipt)
            }
        }
    }

    /**
     * Reaches only PurchaseReceiptsCallback listeners. receipt is set for a single failed lookup,
     * and receipts for a batch result.
     */
    private fun notifyStatusListeners(serviceName: String, receipt: PurchaseInfo?, receipts: List<PurchasableReceipt>?, error: GamebaseException?) {
        val iterator: Iterator<PurchaseCallback> = listeners.iterator()
        while (iterator.hasNext()) {
            (iterator.next() as? PurchaseReceiptsCallback)?.onPurchaseReceipts(serviceName, receipt, receipts, error)
        }
    }

    /**
     * Reaches only JsonResultCallback listeners. It runs when an item list completes, passing the
     * init settings and the list's error.
     */
    private fun notifyInitListeners(serviceName: String, initSettings: JSONObject?, error: GamebaseException?) {
        val iterator: Iterator<PurchaseCallback> = listeners.iterator()
        while (iterator.hasNext()) {
            (iterator.next() as? JsonResultCallback)?.onJsonResult(serviceName, initSettings, error)
        }
    }

    private fun notifyActivatedPurchasesCallbackTask(callback: GamebaseDataCallback<List<PurchasableReceipt>>,
                                                     result: List<PurchasableReceipt>?,
                                                     error: GamebaseException?) {
        runOnUiThread {
            callback.onCallback(result, error)
        }
    }

    private fun notifyNotConsumedCallback(callback: GamebaseDataCallback<List<PurchasableReceipt>>,
                                          result: List<PurchasableReceipt>?,
                                          error: GamebaseException?) {
        runOnUiThread {
            callback.onCallback(result, error)
        }
    }

    /**
     * No hop to the UI thread here, because it is reached only from inside the runOnUiThread
     * blocks of requestItemListPurchasableInternal.
     */
    private fun notifyCallback(callback: GamebaseDataCallback<List<PurchasableItem>>,
                               result: List<PurchasableItem>?, error: GamebaseException?) {
        callback.onCallback(result, error)
    }

    private fun notifySubscriptionsStatusCallback(
        callback: GamebaseDataCallback<List<PurchasableSubscriptionStatus>>,
        result: List<PurchasableSubscriptionStatus>?,
        error: GamebaseException?
    ) {
        runOnUiThread {
            callback.onCallback(result, error)
        }
    }

    /**
     * Gives func a snapshot of the cached items, taken under itemsLock. With an empty cache, it
     * first fetches the list using the init activity; func then runs later on the UI thread, with
     * an empty list if that fetch fails. A successful fetch also refills the cache for later
     * calls.
     */
    private fun withItems(func: (List<PurchasableItem>) -> Unit) {
        val sharedItems = synchronized(itemsLock) {
            items.toList()
        }

        if (sharedItems.isNotEmpty()) {
            func(sharedItems)
        } else {
            requestItemListPurchasable(
                initConfiguration.activity,
                GamebaseDataCallback { list, _ ->
                    func(list ?: emptyList())
                }
            )
        }
    }

    private fun notifyItemListCallback(
        callback: GamebaseDataCallback<List<PurchasableItem>>,
        result: List<PurchasableItem>?,
        error: GamebaseException?
    ) {
        notifyInitListeners(initConfiguration.appKey, initConfiguration.toPurchaseInitSettings(), error)

        callback.onCallback(result, error)
    }

    /**
     * A null or blank user id counts as not logged in.
     */
    private fun isLoggedIn(): Boolean {
        val userId = Gamebase.getUserID()
        return !(userId == null || userId.isBlank())
    }

    private fun isAmazonWithoutId(storeCode: String, marketItemId: String?) =
        storeCode == "AMAZON" && marketItemId.isNullOrEmpty()

    /**
     * Checks in a fixed order: a stored init error, then the socket, then the adapter. The socket
     * and adapter failures share code 4001 and differ only in the appended message.
     */
    private fun validateSocketAndPurchasable(socket: GamebaseWebSocket?, purchasable: GamebasePurchasable?): GamebaseException? {
        if (initError != null) {
            Logger.w("GamebasePurchase", initError!!.message)
            return initError
        }
        if (socket == null) {
            Logger.w("GamebasePurchase", "'webSocket' is null.")
            return GamebaseError.newErrorWithAppendMessage(
                "com.pridalio.android.gamebase.purchase.GamebasePurchase",
                4001,
                "'webSocket' is null."
            )
        }
        if (purchasable == null) {
            Logger.w("GamebasePurchase", "'purchasable' is null.")
            return GamebaseError.newErrorWithAppendMessage(
                "com.pridalio.android.gamebase.purchase.GamebasePurchase",
                4001,
                "'purchasable' is null."
            )
        }
        return null
    }

    private suspend fun requestProductsByMarketItemId(socket: GamebaseWebSocket, marketItemId: String) =
        suspendCoroutine<Either<List<GamebaseProduct>?>> { cont ->
            val requestParams = ProductListByMarketIdRequestParams(marketItemId)
            socket.request(requestParams, ProductListByMarketIdCallback(marketItemId, cont, requestParams).asRequestCallback(requestParams.requestName))
        }

    /**
     * Round-trips the item through its string form. A null result means the copy failed to parse,
     * and the caller then drops the item.
     */
    private fun copyItem(item: PurchasableItem): PurchasableItem? {
        return PurchasableItem.from(item.toString())
    }

    /**
     * Runs the adapter's purchase on the main dispatcher and suspends until the adapter calls back
     * with a receipt and an error, either of which may be null.
     */
    private suspend fun suspendPurchase(
        platformService: GamebasePurchasable,
        activity: Activity,
        storeCode: String,
        itemSeq: Long,
        gamebaseUserData: JSONObject
    ): Pair<PurchasableReceipt?, GamebaseException?> = withContext(Dispatchers.Main) {
        suspendCoroutine<Pair<PurchasableReceipt?, GamebaseException?>> { continuation ->
            platformService.purchase(activity, storeCode, itemSeq, gamebaseUserData) { receipt, error ->
                continuation.resume(receipt to error)
            }
        }
    }

    /**
     * Same bridge as suspendPurchase, except that the adapter receives the server product and the
     * optional payload instead of an item sequence.
     */
    private suspend fun suspendPurchaseWithProduct(
        platformService: GamebasePurchasable,
        activity: Activity,
        storeCode: String,
        gamebaseProductItem: GamebaseProduct,
        gamebaseUserData: JSONObject,
        payload: String?
    ): Pair<PurchasableReceipt?, GamebaseException?> = withContext(Dispatchers.Main) {
        suspendCoroutine<Pair<PurchasableReceipt?, GamebaseException?>> { continuation ->
            platformService.purchase(activity, storeCode, gamebaseProductItem, gamebaseUserData, payload) { receipt, error ->
                continuation.resume(receipt to error)
            }
        }
    }

    /**
     * User and device context sent with each purchase. With org.json, putting a null value removes
     * the key, so a missing user id or provider leaves that field out instead of writing null.
     */
    private fun buildUserInfo(): JSONObject {
        val userInfo = JSONObject()
        userInfo.put("userId", Gamebase.getUserID())
        userInfo.put("idPCode", Gamebase.getLastLoggedInProvider())
        userInfo.put("appId", GamebaseSystemInfo.getInstance().appId)
        userInfo.put("clientVersion", GamebaseSystemInfo.getInstance().appVersion)
        userInfo.put("deviceModel", GamebaseSystemInfo.getInstance().deviceModel)
        userInfo.put("osCode", GamebaseSystemInfo.getInstance().osCodeForGamebaseServer)
        userInfo.put("usimCountryCode", GamebaseSystemInfo.getInstance().countryCodeOfUSIM)
        userInfo.put("deviceCountryCode", GamebaseSystemInfo.getInstance().countryCodeOfDevice)

        // add analytics user data
        val userData: GameUserData? = GamebaseCore.getInstance().moduleManager?.getUserData()
        // Analytics metadata is added only when the module manager exists and reports user data.
        if (userData != null) {
            userInfo.put("userMetaData", userData.toMap())
        }
        return userInfo
    }

    /**
     * Reduces a lookup by marketItemId to one product. A null or empty list becomes error 4006
     * naming the marketItemId, and a lookup error passes through unchanged.
     */
    private fun resolveSingleItem(
        result: Either<List<GamebaseProduct>?>,
        storeCode: String,
        marketItemId: String
    ): Either<GamebaseProduct> = when (result) {
        is Either.Right -> {
            val items = result.value
            if (items.isNullOrEmpty()) {
                Either.left(
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.purchase.GamebasePurchase",
                        4006, "with marketItemId '$marketItemId'."
                    )
                )
            } else {
                // When several server products share one marketItemId, this is reported as an
                // event and the first product is used. For example, [P1, P2] yields P1.
                if (items.size > 1) {
                    reportEvent("GamebasePurchase.Either.firstOrFail",
                        "The store code '$storeCode' does not support N:1 items.\n" +
                            "Two or more 'gamebaseProductId's are mapped to one marketItemId '$marketItemId'.\n : ${items.joinToString()}"
                    )
                }
                Either.right(items[0])
            }
        }
        is Either.Left -> result
    }
}
