/*
 * Sends game user data, level-up data and purchase completions over the web socket and passes each
 * result to registered listeners. initialize must run first because it creates baseInfo; until
 * then onAuthToken does nothing and the three send methods report NOT_INITIALIZED. onAuthToken
 * writes the user id and token into baseInfo, and the send methods report NOT_LOGGED_IN while that
 * id is null. userData builds up through mergeUserData and applyLevelUpData, goes out with each
 * request, and is cleared when the logged-in user id changes. Each response goes first to a
 * logging callback and then to the matching listener type.
 */
package app.analytics

import auth.callbacks.AuthTokenCallback
import auth.session.AuthSession
import app.analytics.base.BaseAnalytics
import app.analytics.listener.AnalyticsListener
import app.analytics.listener.GameUserDataListener
import app.analytics.listener.LevelUpListener
import app.analytics.listener.PurchaseCompleteListener
import app.analytics.listener.PurchaseListener
import app.analytics.listener.UserChangedListener
import app.analytics.request.BaseInfo
import app.analytics.request.PurchaseRequest
import app.analytics.request.SetGameUserDataRequest
import app.analytics.request.SetLevelUpDataRequest
import app.purchase.callback.ReceiptCallback
import app.purchase.callback.ReceiptListener
import com.pridalio.android.gamebase.GamebaseConfiguration
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.websocket2.ApiRequest
import com.pridalio.android.gamebase.websocket2.RequestCallback
import com.pridalio.android.gamebase.websocket2.WebSocketResponse
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Also receives login tokens and store receipts through the callback interfaces it implements, so
 * sign-in and purchase flows feed it without calling it directly.
 */
internal class AnalyticsManager(private val webSocket: GamebaseWebSocket) : BaseAnalytics(),
  AuthTokenCallback, ReceiptCallback, ReceiptListener {
  /**
   * Set before baseInfo is assigned and never reset, so it guards every read of the lateinit
   * baseInfo.
   */
  private val initialized = AtomicBoolean(false)

  /**
   * Null until the first setGameUserData or setLevelUpData after construction or after a user
   * change.
   */
  private var userData: GameUserData? = null

  /**
   * Copy-on-write set, so listeners can be added or removed while a notify loop runs, and adding
   * the same listener twice has no effect.
   */
  private val listeners = CopyOnWriteArraySet<AnalyticsListener>()

  /**
   * Claimed with getAndSet(true) by whichever merge runs first, and reset together with userData
   * when the user changes; while true, userData is expected to be non-null.
   */
  private val userDataSet = AtomicBoolean(false)

  private lateinit var baseInfo: BaseInfo

  fun addListener(listener: AnalyticsListener) {
    listeners.add(listener)
  }

  fun clearListeners() {
    listeners.clear()
  }

  fun removeListener(listener: AnalyticsListener) {
    listeners.remove(listener)
  }

  /**
   * A repeat call logs but does not return, so it still builds a new baseInfo from the new
   * configuration.
   */
  fun initialize(configuration: GamebaseConfiguration) {
    val appId = configuration.appId
    val appVersion = configuration.appVersion
    val serverApiVersion = configuration.serverApiVersion

    if (!initialized.compareAndSet(false, true)) {
      Logger.d("GamebaseAnalytics", "GamebaseAnalytics was already initialized. Initialize again.")
    }

    baseInfo = BaseInfo(appId, appVersion, serverApiVersion)
  }

  fun getUserData(): GameUserData? {
    return userData
  }

  override fun onAuthToken(authToken: AuthToken, idpName: String?, idpId: String?) {
    if (!initialized.get()) {
      return
    }

    // The first login, when the stored id is null or empty, never counts as a user change.
    if (!baseInfo.userId.isNullOrEmpty()) {
      // Example: stored "u1" and incoming "u2" drop the old user's data and tell
      // UserChangedListeners "u2 != u1".
      if (authToken.userId != baseInfo.userId) {
        userData = null
        userDataSet.set(false)

        notifyUserChanged("${authToken.userId} != ${baseInfo.userId}")
      }
    }

    baseInfo.userId = authToken.userId
    baseInfo.accessToken = authToken.accessToken
    baseInfo.idpName = idpName
    baseInfo.idpId = idpId
  }

  override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
    // not implemented
  }

  /**
   * Every receipt delivered here is reported as a completed purchase, using only its paymentSeq.
   */
  override fun onReceipt(storeCode: String, purchasableReceipt: PurchasableReceipt) {
    completePurchase(storeCode, purchasableReceipt.paymentSeq)
  }

  override fun onPurchaseResult(
    iapAppKey: String,
    storeCode: String,
    time: Long?,
    productId: String?,
    productName: String?,
    purchasableReceipt: PurchasableReceipt?,
    initializationError: GamebaseException?
  ) {
    // Listeners hear about every purchase result, including failed ones, before any completion is
    // sent.
    notifyPurchase(
      iapAppKey, storeCode, time, productId, productName, purchasableReceipt,
      userData?.userLevel, initializationError
    )
    // A completion is sent only when a receipt exists and there is no initialization error.
    if (purchasableReceipt != null && initializationError == null) {
      completePurchase(storeCode, purchasableReceipt.paymentSeq)
    }
  }

  fun setGameUserData(userData: GameUserData) {
    Logger.d("GamebaseAnalytics", "setGameUserData called.")

    if (!initialized.get()) {
      val e = GamebaseError.newError(
        "com.pridalio.android.gamebase.GamebaseAnalytics", GamebaseError.NOT_INITIALIZED
      )
      gameUserDataCallback.onComplete(null, e)
      return
    }

    if (baseInfo.userId == null) {
      val e = GamebaseError.newError(
        "com.pridalio.android.gamebase.GamebaseAnalytics", GamebaseError.NOT_LOGGED_IN
      )
      gameUserDataCallback.onComplete(null, e)
      return
    }

    // Must run before the request is built, because the !! below relies on it having set userData.
    mergeUserData(userData)

    sendRequest(
      SetGameUserDataRequest(
        this.userData!!, baseInfo
      ),
      object : CompletionCallback() {
        // userData is read when the response arrives, so it shows any changes made after the
        // request was sent.
        override fun onComplete(response: WebSocketResponse?, e: GamebaseException?) {
          gameUserDataCallback.onComplete(response, e)
          notifyGameUserData(
            this@AnalyticsManager.userData?.userLevel, this@AnalyticsManager.userData, e
          )
        }
      }
    )
  }

  /**
   * Unlike the other two send methods, this may send a null userData if none has been set yet.
   */
  fun completePurchase(storeCode: String, paymentSeq: String) {
    Logger.d("GamebaseAnalytics", "completePurchase called.($storeCode)")

    if (!initialized.get()) {
      val e = GamebaseError.newError(
        "com.pridalio.android.gamebase.GamebaseAnalytics", GamebaseError.NOT_INITIALIZED
      )
      purchaseCallback.onComplete(null, e)
      return
    }

    if (baseInfo.userId == null) {
      val e = GamebaseError.newError(
        "com.pridalio.android.gamebase.GamebaseAnalytics", GamebaseError.NOT_LOGGED_IN
      )
      purchaseCallback.onComplete(null, e)
      return
    }

    sendRequest(PurchaseRequest(paymentSeq, userData, baseInfo),
      object : CompletionCallback() {
        override fun onComplete(response: WebSocketResponse?, e: GamebaseException?) {
          purchaseCallback.onComplete(response, e)
          notifyPurchaseComplete(userData?.userLevel, paymentSeq, e)
        }
      })
  }

  /**
   * Only the level is stored in userData; the full levelUpData goes into the request and to
   * listeners.
   */
  fun setLevelUpData(levelUpData: LevelUpData) {
    Logger.d("GamebaseAnalytics", "setLevelUpData called.")

    if (!initialized.get()) {
      val e = GamebaseError.newError(
        "com.pridalio.android.gamebase.GamebaseAnalytics", GamebaseError.NOT_INITIALIZED
      )
      levelUpCallback.onComplete(null, e)
      return
    }

    if (baseInfo.userId == null) {
      val e = GamebaseError.newError(
        "com.pridalio.android.gamebase.GamebaseAnalytics", GamebaseError.NOT_LOGGED_IN
      )
      levelUpCallback.onComplete(null, e)
      return
    }

    applyLevelUpData(levelUpData)

    sendRequest(
      SetLevelUpDataRequest(
        levelUpData, userData!!, baseInfo
      ),
      object : CompletionCallback() {
        override fun onComplete(response: WebSocketResponse?, e: GamebaseException?) {
          levelUpCallback.onComplete(response, e)
          notifyLevelUp(userData?.userLevel, levelUpData, e)
        }
      }
    )
  }

  /**
   * Example: the first call with level 5 creates GameUserData(5); a later call with level 6 only
   * overwrites userLevel, keeping the other merged fields.
   */
  private fun applyLevelUpData(data: LevelUpData) {
    if (!userDataSet.getAndSet(true)) {
      userData = GameUserData(data.userLevel)
    } else {
      userData!!.userLevel = data.userLevel
    }
  }

  /**
   * The first call stores the passed object itself, so later mergeWith calls change that same
   * instance.
   */
  private fun mergeUserData(gameUserData: GameUserData) {
    if (!userDataSet.getAndSet(true)) {
      userData = gameUserData
    } else {
      userData!!.mergeWith(gameUserData)
    }
  }

  /**
   * Drops nothing itself; invokeCallback forwards the session, response and error unchanged to the
   * callback.
   */
  private fun sendRequest(request: ApiRequest, callback: RequestCallback) {
    webSocket.request(request) { session, response, error ->
      invokeCallback(
        callback,
        session,
        response,
        error
      )
    }
  }

  private fun invokeCallback(
    callback: RequestCallback,
    webSocket: AuthSession,
    n: WebSocketResponse?,
    e: GamebaseException?
  ) {
    callback.onResult(webSocket, n, e)
  }

  /**
   * filterIsInstance builds a snapshot list, so a listener that implements several listener
   * interfaces gets every event type it supports.
   */
  private fun notifyGameUserData(
    integer: Int?, data: GameUserData?, e: GamebaseException?
  ) {
    for (listener in listeners.filterIsInstance<GameUserDataListener>()) {
      listener.onSetGameUserData(integer, data, e)
    }
  }

  private fun notifyLevelUp(
    integer: Int?, data: LevelUpData?, e: GamebaseException?
  ) {
    for (listener in listeners.filterIsInstance<LevelUpListener>()) {
      listener.onLevelUp(integer, data, e)
    }
  }

  private fun notifyPurchaseComplete(
    integer: Int?, s: String?, e: GamebaseException?
  ) {
    for (listener in listeners.filterIsInstance<PurchaseCompleteListener>()) {
      listener.onPurchaseComplete(integer, s, e)
    }
  }

  private fun notifyPurchase(
    iapAppKey: String?,
    storeCode: String?,
    time: Long?,
    productId: String?,
    productName: String?,
    purchasableReceipt: PurchasableReceipt?,
    userLevel: Int?,
    initializationError: GamebaseException?
  ) {
    for (listener in listeners.filterIsInstance<PurchaseListener>()) {
      listener.onPurchase(
        iapAppKey,
        storeCode,
        time,
        productId,
        productName,
        purchasableReceipt,
        userLevel,
        initializationError
      )
    }
  }

  /**
   * Called only from onAuthToken when a non-empty stored id differs from the incoming one.
   */
  private fun notifyUserChanged(s: String?) {
    for (listener in listeners.filterIsInstance<UserChangedListener>()) {
      listener.resetUserLevel(s)
    }
  }

  /**
   * Adapts onResult() to onComplete and drops the session argument.
   */
  abstract class CompletionCallback : RequestCallback {
    override fun onResult(
      webSocket: AuthSession,
      response: WebSocketResponse?,
      e: GamebaseException?
    ) {
      onComplete(response, e)
    }

    abstract fun onComplete(response: WebSocketResponse?, e: GamebaseException?)
  }

  /**
   * Only logs. A failure is either a non-null exception or a response whose isSuccessful() returns false.
   */
  private class GameUserDataCallback : CompletionCallback() {
    override fun onComplete(response: WebSocketResponse?, e: GamebaseException?) {
      if (e != null) {
        Logger.w("GamebaseAnalytics", "RequestCompleteSetGameUserData is failed.")
        Logger.w("GamebaseAnalytics", e.toString())
      }

      if (response != null && !response.isSuccessful()) {
        Logger.w("GamebaseAnalytics", "RequestCompleteSetGameUserData is failed.")
        Logger.w("GamebaseAnalytics", response.resultMessage)
      }
    }
  }

  /**
   * Same two failure checks as GameUserDataCallback, so one call can log both an exception and an
   * unsuccessful response.
   */
  private class LevelUpCallback : CompletionCallback() {
    override fun onComplete(response: WebSocketResponse?, e: GamebaseException?) {
      if (e != null) {
        Logger.w("GamebaseAnalytics", "RequestCompleteSetLevelUpData is failed.")
        Logger.w("GamebaseAnalytics", e.toString())
      }

      if (response != null && !response.isSuccessful()) {
        Logger.w("GamebaseAnalytics", "RequestCompleteSetLevelUpData is failed.")
        Logger.w("GamebaseAnalytics", response.resultMessage)
      }
    }
  }

  /**
   * Used both for direct completePurchase calls and for those started by onReceipt or
   * onPurchaseResult.
   */
  private class PurchaseCallback : CompletionCallback() {
    override fun onComplete(response: WebSocketResponse?, e: GamebaseException?) {
      if (e != null) {
        Logger.w("GamebaseAnalytics", "RequestCompleteSendPurchaseComplete is failed.")
        Logger.w("GamebaseAnalytics", e.toString())
      }

      if (response != null && !response.isSuccessful()) {
        Logger.w("GamebaseAnalytics", "RequestCompleteSendPurchaseComplete is failed.")
        Logger.w("GamebaseAnalytics", response.resultMessage)
      }
    }
  }

  /**
   * Public so callers outside this class can reuse the logging callbacks; each is created once per
   * manager.
   */
  @JvmField
  val gameUserDataCallback: CompletionCallback = GameUserDataCallback()

  @JvmField
  val levelUpCallback: CompletionCallback = LevelUpCallback()

  @JvmField
  val purchaseCallback: CompletionCallback = PurchaseCallback()
}
