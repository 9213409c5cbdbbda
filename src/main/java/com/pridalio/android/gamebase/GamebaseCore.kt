/*
 * Holds the app-wide module references and drives Gamebase start-up through a chain of callbacks.
 * activeApp must run first: it caches the application context and prepares system info,
 * preferences, lifecycle tracking and language. initialize checks its arguments, stops the
 * previous run's launching and coroutines, and sets up the shared WebSocket. It then clears old
 * listener wiring and builds fresh modules over that WebSocket. After the language is ready, the
 * chain continues in order: registerModules, the WebSocket connect callback, launching info,
 * initializeModules, and finally onInitializeComplete. onInitializeComplete hands the result to
 * the caller on the main thread and then to the internal dispatcher set. The module fields, the
 * initialized flag and that listener set are state shared by every step.
 */
package com.pridalio.android.gamebase

import app.analytics.AnalyticsManager
import analytics.ObserverNotifier
import app.analytics.SolvaLixManager
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import auth.callbacks.AuthTokenCallback
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.internal.GamebaseInternalPurchasableInitConfiguration
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.internal.listeners.GamebaseCoreDataInitializeResult
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.launching.data.LaunchingStatus
import com.pridalio.android.gamebase.launching.data.LaunchingTcIapExternalPaymentPlatform
import com.pridalio.android.gamebase.purchase.GamebasePurchase
import com.pridalio.android.gamebase.resource.CoroutineLauncher
import com.pridalio.android.gamebase.resource.TextUtils2
import com.pridalio.android.gamebase.terms.GamebaseTerms
import com.pridalio.android.gamebase.toastpush.GamebaseToastPush
import events.Dispatcher
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.CopyOnWriteArraySet
import purchase.PurchaseFactory
import purchase.PurchasePlatformType
import purchase.PurchasePlatformTypeCynoVioIap
import purchase.PurchasePlatformTypePayChorusPayment
import purchase.PurchasePlatformTypeUnknown
import sdk.CloudSdk
import auth.session.AuthSession

/**
 * A single object instance, so every field below lives for the whole process and is overwritten in
 * place on each initialize call rather than recreated with the object.
 */
object GamebaseCore {
    // region 어노테이션

    /**
     * 초기화되지 않았을 때 발생시키는 에러를 정의합니다.
     *
     * @property notInitializedErrorMessage 초기화되지 않았을 때 발생되는 에러의 메시지 값. 기본값은 "Gamebase is not initialized. Please initialize Gamebase first." 입니다.
     */
    @Target(AnnotationTarget.FUNCTION, AnnotationTarget.CONSTRUCTOR)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class NotInitializedError(
            val notInitializedErrorMessage: String = "Gamebase is not initialized. Please initialize Gamebase first."
    )

    /**
     * Runtime retention keeps the default message readable through reflection on the annotated
     * function or constructor, the same way as NotInitializedError.
     */
    @Target(AnnotationTarget.FUNCTION, AnnotationTarget.CONSTRUCTOR)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class NeedActivityCacheError(
            val needActivityCacheErrorMessage: String = "You need to cache activity if it is not null."
    )

    /**
     * Also kept at runtime with a default message. It marks functions or constructors that need a
     * prior Gamebase login.
     */
    @Target(AnnotationTarget.FUNCTION, AnnotationTarget.CONSTRUCTOR)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class NotLoggedInError(
            val notLoggedInErrorMessage: String = "You did not logged in Gamebase. Please login to Gamebase first."
    )

    // endregion

    // region 멤버 변수

    /**
     * 인증 모듈.
     */
    var auth: GamebaseAuth? = null
        private set
    /**
     * 커뮤니티 모듈.
     */
    var community: GamebaseCommunity? = null
        private set
    /**
     * 게임 공지 모듈.
     */
    var gameNotice: GamebaseGameNotice? = null
        private set
    /**
     * heartbeat 관리 모듈.
     */
    private var heartbeat: GamebaseHeartbeat? = null
    /**
     * Rebuilt on each initialize from the shared WebSocket instance, so a reference read before
     * re-initialization points at the previous run's object.
     */
    var dataService: SolvaLixManager? = null
        private set
    /**
     * 내부 로그 수집 모듈.
     */
    var internalReport: GamebaseInternalReport? = null
        private set
    /**
     * Built over the shared WebSocket in initialize. It is initialized with the configuration in
     * initializeModules, then receives auth and purchase events and feeds the internal report.
     */
    internal var moduleManager: AnalyticsManager? = null
        private set
    /**
     * Launching 모듈.
     */
    private var launchingController: GamebaseLaunching? = null
    /**
     * 결재 모듈.
     */
    var purchase: GamebasePurchase? = null
        private set
    /**
     * 고객센터 모듈.
     */
    internal var contact: GamebaseContact? = null
        private set
    /**
     * 약관 모듈.
     */
    var terms: GamebaseTerms? = null
        private set
    /**
     * ToastPush 모듈.
     */
    var toastPush: GamebaseToastPush? = null
        private set
    /**
     * WebSocket 모듈.
     */
    private var webSocket: GamebaseWebSocket? = null
    /**
     * Application Context 는 [activeApp] 로부터 받습니다.<br></br>
     */
    var appContext: Context? = null
        private set

    /**
     * [Activity] 객체를 반환합니다.<br></br>
     *
     * @return [Activity]
     */
    val activity: Activity?
        get() = if (activityRef != null) {
            // get() returns null once the cached Activity has been garbage collected, so callers
            // must handle null even after setActivity.
            activityRef!!.get()
        } else null
    /**
     * Activity 를 Weak reference 형태로 가지고 있다.
     */
    private var activityRef: WeakReference<Activity>? = null
    /**
     * Registered as a launching listener in registerModules, and forwards to lifecycleObserver,
     * which the init block attaches to it.
     */
    val moduleRegistry = LaunchingStateNotifier()
    /**
     * Gamebase 시스템의 언어 코드를 제공하는 모듈이다.
     */
    val language = GamebaseLanguage()
    /**
     * ActivityResult 의 결과를 전달받는 핸들러.
     */
    internal val activityResultHandler = WebViewManager()
    /**
     * Attached both to moduleRegistry (in init) and directly to launching (in registerModules), so
     * it hears launching changes through two paths.
     */
    private val lifecycleObserver = LogPolicyController()
    /**
     * Gamebase 시스템에서 초기화가 되었는지 여부를 확인할 때 사용한다.
     */
    private var initialized = false

    /**
     * Handed to each new GamebaseHeartbeat created in initialize.
     */
    private val defaultExecutor = ObserverNotifier
    /**
     * A copy-on-write set: notifyListeners iterates over a snapshot, so listeners added or cleared
     * during dispatch do not disturb the loop, and adding the same listener twice keeps one entry.
     */
    private val listeners = CopyOnWriteArraySet<Dispatcher>()

    /**
     * Runs once, when the object is first touched, so lifecycleObserver stays attached to
     * moduleRegistry across every initialize call.
     */
    init {
        moduleRegistry.addListener(lifecycleObserver)
    }

    /**
     * Returns the object itself so Java callers can use an instance-style accessor.
     */
    @JvmStatic
    fun getInstance(): GamebaseCore {
        return this
    }

    /**
     * Empties only this object's dispatcher set. Module-level listeners are cleared separately in
     * shutdownModules.
     */
    private fun clearListeners() {
        listeners
                .clear()
    }

    // endregion

    // region 멤버 함수

    private fun resetCoroutines() {
        // Cancels coroutines from a previous initialize so their late results cannot reach the
        // modules being rebuilt.
        CoroutineLauncher.cancelAll()
    }

    /**
     * Destroys the previous launching controller, if any. HeartbeatHelper.startHeartbeat only
     * calls cleanUp on an existing heartbeat, so with no prior initialize it does nothing.
     */
    private fun pauseServices() {
        if (launchingController != null) {
            launchingController!!.destroy()
        }
        HeartbeatHelper.startHeartbeat()
    }

    /**
     * Launching 정보를 기반으로 Gamebase 모듈들을 초기화한다.
     *
     * @param activity      초기화 요청한 Activity.
     * @param configuration 초기화 시 사용할 [GamebaseConfiguration] 객체.
     * @param launching     런칭 모듈.
     * @param launchingInfo 런칭 모듈 정보.
     * @return 모듈을 초기화하면서 발생하는 에러 객체.
     */
    private fun initializeModules(
            activity: Activity,
            configuration: GamebaseConfiguration,
            launching: GamebaseLaunching,
            launchingInfo: LaunchingInfo
    ): GamebaseException? {
        // Three steps can fail here, in order: auth, purchase, then push. The first failure is
        // returned at once, so the later modules keep whatever their fields held before, and no
        // listener wiring below happens. A null return means every step passed.
        Logger.d("GamebaseCore", "initializeModules()")

        // A new report replaces the previous one on every run, before any module can fail, so
        // later wiring and notifyInitialized always see this run's instance.
        internalReport = GamebaseInternalReport(
                activity.applicationContext,
                launchingInfo.getTcgbStability(),
                configuration.getZoneTypeInternal(),
                launchingInfo.appTypeCode
        )
        var e: GamebaseException? = null
        // The ban popup is enabled only when both the general popup flag and the ban popup flag
        // are true; for example, enablePopup=true with enableBanPopup=false passes false.
        if (auth != null) {
            e = auth!!.initialize(
                    activity,
                    launchingInfo,
                    launching.isSandbox,
                    configuration.uiPopupConfiguration
                            .enablePopup && configuration.uiPopupConfiguration.enableBanPopup,
                    configuration.shouldGPGSSignInCheck()
            )
        }
        // When the check reports failure, the error goes back to onLaunchingInfoLoaded, purchase
        // is not created for this run, and initialized stays false.
        if (ErrorPredicates.isFailure(e)) {
            return e
        }

        if (moduleManager != null) {
            moduleManager!!.initialize(configuration)
        }

        // Chosen by store code. The raw platform and its resolved type both go into the purchase
        // configuration.
        val tcIapExternalPaymentPlatform = launchingInfo.getTcIapExternalPaymentPlatform(
                configuration.getStoreCode()
        )
        val purchasePlatformType = resolvePurchasePlatform(tcIapExternalPaymentPlatform)
        Logger.v("GamebaseCore", "Purchase Platform Type: $purchasePlatformType")

        val purchasableInitConfiguration = GamebaseInternalPurchasableInitConfiguration(
                activity,
                launchingInfo.getAppKey("iap"),
                launchingInfo.iapIdMap,
                configuration.getStoreCode(),
                configuration.getZoneTypeInternal(),
                launching.isSandbox,
                launchingInfo.iapServerUrl,
                purchasePlatformType,
                tcIapExternalPaymentPlatform,
                Gamebase.isDebugMode()
        )
        // Receives the webSocket field, which initialize assigned before the launching chain
        // started.
        purchase = GamebasePurchase(activity, webSocket, purchasableInitConfiguration)
        e = purchase!!.initialize()
        if (ErrorPredicates.isFailure(e)) {
            return e
        }

        val pushInitSettings = GamebaseToastPushInitSettings(
                launchingInfo.getAppKey("push"),
                configuration.getPushType(),
                configuration.getZoneTypeInternal()
        )
        // Locale.ROOT keeps the upper-casing independent of the device locale; under a Turkish
        // locale, a plain uppercase call would turn "i" into a dotted capital I.
        toastPush = GamebaseToastPush(configuration.getPushType().uppercase(Locale.ROOT), pushInitSettings)
        e = toastPush!!.initialize(activity)
        if (ErrorPredicates.isFailure(e)) {
            return e
        }

        // Listeners are attached only after auth, purchase and push all succeed. The lambda
        // forwards each token update to CloudSdk through onAuthTokenUpdated, using this run's
        // launchingInfo.
        if (auth != null) {
            auth!!.addAuthListener(launching)
            auth!!.addAuthListener(purchase)
            auth!!.addAuthListener(moduleManager)
            auth!!.addAuthListener(heartbeat)
            auth!!.addAuthListener(terms)
            //전달받은 token 정보를 SDK에 update한다.
            auth!!.addAuthListener(AuthTokenCallback { token: AuthToken, _: String?, _: String? ->
                onAuthTokenUpdated(launchingInfo, token)
            })
        }

        // Purchase follows system-info changes, and the analytics manager, when present, receives
        // purchase events.
        GamebaseSystemInfo.getInstance().addOnSystemInfoListener(purchase)
        if (moduleManager != null) {
            purchase!!.addListener(moduleManager!!)
        }

        // Putting the report into listeners lets notifyListeners reach it, and that makes
        // notifyInitialized skip its direct post; the !! relies on the assignment at the start of
        // this method.
        addListener(internalReport!!)
        GamebaseSystemInfo.getInstance().addOnSystemInfoListener(internalReport)
        ServerPushEventManager.getInstance().addListener(internalReport)

        // The local copy is non-null because of that same assignment. It subscribes the report to
        // each module that exists in this run.
        val report = internalReport
        if (report != null) { // 내부 로그 수집 대상 설정
            if (auth != null) {
                auth!!.addAuthListener(report)
            }
            if (heartbeat != null) {
                heartbeat!!.addListener(report)
            }
            purchase!!.addListener(report)
            if (toastPush != null) {
                toastPush!!.addListener(report)
            }
            if (moduleManager != null) {
                moduleManager!!.addListener(report)
            }
            if (terms != null) {
                terms!!.addListener(report)
            }
            launching.addListener(report)

            // webSocket listener 를 internalReport 에서 전달받도록 설정.
            webSocket?.setListener(report)
        }

        return null
    }

    /**
     * @param iapExternalPaymentPlatform [LaunchingTcIapExternalPaymentPlatform]
     * @return 결제 플랫폼 종류
     */
    @JvmStatic
    fun resolvePurchasePlatform(iapExternalPaymentPlatform: LaunchingTcIapExternalPaymentPlatform?): PurchasePlatformType {
        // A null platform selects CynoVioIap. The name must equal "PAYCHORUS" exactly,
        // case-sensitive, and have a non-empty appId and serviceId to select PayChorusPayment;
        // anything else is Unknown. For example, name "PAYCHORUS", appId "a", serviceId "" gives
        // Unknown, and so does "paychorus". PurchaseFactory.resolvePlatformType then decides the
        // final value from that candidate.
        val purchaseType: PurchasePlatformType
        if (iapExternalPaymentPlatform == null) {
            purchaseType = PurchasePlatformTypeCynoVioIap
        } else {
            val name = iapExternalPaymentPlatform.name
            if ((name == "PAYCHORUS")) {
                val appId = iapExternalPaymentPlatform.appId
                val serviceId = iapExternalPaymentPlatform.serviceId
                purchaseType = if (appId != null && appId.length != 0 && serviceId != null && serviceId.length != 0
                ) {
                    PurchasePlatformTypePayChorusPayment
                } else {
                    PurchasePlatformTypeUnknown
                }
            } else {
                purchaseType = PurchasePlatformTypeUnknown // Unknown
            }
        }

        return PurchaseFactory.resolvePlatformType(purchaseType)
    }

    /**
     * 초기화 결과 등을 전달받을 리스너를 등록한다.
     *
     * @param listener [Dispatcher]
     */
    private fun addListener(listener: Dispatcher) {
        // The set keeps one entry per listener, so repeated registration does not cause duplicate
        // dispatches.
        listeners.add(listener)
    }

    /**
     * Sends one result object carrying the configuration, the launching info (possibly null) and
     * the error (possibly null) to every registered dispatcher.
     */
    private fun notifyInitialized(appContext: Context, configuration: GamebaseConfiguration, info: LaunchingInfo?, e: GamebaseException?) {
        val result = GamebaseCoreDataInitializeResult(configuration, info, e)
        this.notifyListeners(result)

        // The direct post happens when internalReport is null or is not registered in the
        // listener set, so notifyListeners() above did not reach it.
        val current = internalReport
        // Example: on a first initialize that fails at WebSocket setup, internalReport is still
        // null. The result is therefore posted to the report from getOrCreateReport, and if that
        // returns null nothing is delivered.
        if (current == null || !listeners.contains(current)) {
            val report = getOrCreateReport(appContext)
            report?.post { dispatch(result) }
        }
    }

    /**
     * @param configuration    [GamebaseConfiguration]
     * @param launching        [GamebaseLaunching] launching
     * @param appContext       Application Context
     * @param webSocketNotNull [GamebaseWebSocket]
     * @param callbackWrapper  [GamebaseDataCallback]
     * @param activity         [Activity]
     */
    private fun registerModules(
            configuration: GamebaseConfiguration,
            launching: GamebaseLaunching,
            appContext: Context,
            webSocketNotNull: GamebaseWebSocket,
            callbackWrapper: GamebaseDataCallback<LaunchingInfo>,
            activity: Activity,
            instance: GamebaseCore
    ) {
        // The display language is applied before launching starts. The launching status popup is
        // enabled only when both enablePopup and enableLaunchingStatusPopup are true.
        language.displayLanguageCode = configuration.displayLanguageCode
        launching.initialize(
                configuration.uiPopupConfiguration.enablePopup && configuration.uiPopupConfiguration.enableLaunchingStatusPopup
        )

        // Every module built in initialize listens to launching before startLaunching runs, so
        // none of them misses the first launching update.
        launching.addListener(webSocketNotNull)
        launching.addListener(moduleRegistry)
        launching.addListener(lifecycleObserver)
        launching.addListener(language)
        launching.addListener(auth)
        launching.addListener(contact)
        launching.addListener(community)
        launching.addListener(terms)
        launching.addListener(activityResultHandler)

        // 내부 로그 수집 대상 추가.
        val report = getOrCreateReport(appContext)
        // Set before connect so that connection events already reach the report; initializeModules
        // later replaces it.
        report?.let { webSocketNotNull.setListener(it) }

        // The connect callback carries on the chain in onWebSocketReady, with the caller's wrapper
        // and this run's objects captured.
        webSocketNotNull.connect { authSession, e ->
            onWebSocketReady(callbackWrapper, launching, activity, configuration, instance, authSession, e)
        }
    }

    /**
     * LaunchingInfo 조회 콜백에서 호출된다.
     */
    private fun onLaunchingInfoLoaded(
            callbackWrapper: GamebaseDataCallback<LaunchingInfo>,
            activity: Activity,
            configuration: GamebaseConfiguration,
            launching: GamebaseLaunching,
            instance: GamebaseCore,
            info: LaunchingInfo?,
            exception: GamebaseException?
    ) {
        // Modules are built only when there is no exception and info is present. Otherwise both
        // values pass through unchanged, so a null info with a null exception reaches the caller
        // as-is.
        if (exception == null && info != null) {
            val e = instance.initializeModules(activity, configuration, launching, info)
            if (ErrorPredicates.isFailure(e)) {
                // A module failure drops info and reports only the error. initialized is set only
                // on the success path below.
                callbackWrapper.onCallback(null, e)
                return
            }
            initialized = true
            callbackWrapper.onCallback(info, null)
        } else {
            callbackWrapper.onCallback(info, exception)
        }
    }

    /**
     * 최종 초기화 완료 콜백에서 호출된다.
     */
    private fun onInitializeComplete(
            callback: GamebaseDataCallback<LaunchingInfo>?,
            instance: GamebaseCore,
            activity: Activity,
            configuration: GamebaseConfiguration,
            info: LaunchingInfo?,
            e: GamebaseException?
    ) {
        // The result reaches the caller on the main thread, where its callback shows its popups.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Re-posts the same arguments to the main looper; the second call passes the looper
            // check and continues below.
            Handler(Looper.getMainLooper()).post { onInitializeComplete(callback, instance, activity, configuration, info, e) }
            return
        }
        // The caller hears the result first, then the internal dispatchers. Example: if activeApp
        // was never called, appContext is null and the context comes from the activity.
        callback?.onCallback(info, e)
        var ctx = appContext
        if (ctx == null) {
            ctx = activity.getApplicationContext()
        }
        instance.notifyInitialized(ctx, configuration, info, e)
    }

    /**
     * WebSocket 연결 콜백에서 호출된다.
     */
    private fun onWebSocketReady(
            callbackWrapper: GamebaseDataCallback<LaunchingInfo>,
            launching: GamebaseLaunching,
            activity: Activity,
            configuration: GamebaseConfiguration,
            instance: GamebaseCore,
            authSession: AuthSession?,
            e: GamebaseException?
    ) {
        // A connection error ends the chain before launching starts, and initialized stays false.
        if (e != null) {
            callbackWrapper.onCallback(null, e)
            return
        }
        // Launching runs only after the socket connects; its result goes on to
        // onLaunchingInfoLoaded.
        launching.startLaunching(activity) { launchingInfo, launchingException ->
            onLaunchingInfoLoaded(callbackWrapper, activity, configuration, launching, instance, launchingInfo, launchingException)
        }
    }

    /**
     * [GamebaseAuth] 를 통해서 인증된 이후에 SDK 측에서 필요한 처리들을 수행한다.
     * @param launchingInfo
     * @param token
     */
    private fun onAuthTokenUpdated(launchingInfo: LaunchingInfo, token: AuthToken) {
        //로그인된 user id 를 SDK 에 설정한다.
        CloudSdk.setUserId(token.userId)

        //launching 정보의 optional policies 를 SDK 에 전달한다.
        val additionalInfo: MutableList<String> = ArrayList<String>()
        // With no indicator, only the user id reaches the SDK. Policies are sent only when
        // isUseFlag is true, even if the list is empty.
        val tcgbInnerCommonIndicator = launchingInfo.tcgbInnerCommonIndicator
        if (tcgbInnerCommonIndicator != null) {
            additionalInfo.addAll(tcgbInnerCommonIndicator.getOptionalPolicies())
            if (tcgbInnerCommonIndicator.isUseFlag) {
                CloudSdk.setOptionalPolicies(additionalInfo)
            }
        }
    }

    /**
     * Iterates over the copy-on-write snapshot and dispatches the same object to each listener.
     */
    private fun notifyListeners(dispatchable: Any?) {
        for (listener in listeners) {
            listener?.dispatch(dispatchable)
        }
    }

    /**
     * Detaches the previous run's modules from launching, auth, purchase, system info, server
     * push, heartbeat, push, analytics, terms and this object's set before replacements are built.
     * It runs only after WebSocket setup succeeds, so an earlier failure leaves the old wiring in
     * place.
     */
    private fun shutdownModules() {
        if (launchingController != null) {
            launchingController!!.clearListeners()
        }
        if (auth != null) {
            auth!!.clearAuthListeners()
        }
        if (purchase != null) {
            purchase!!.clearListeners()
        }

        clearListeners()
        GamebaseSystemInfo.getInstance().removeAllOnSystemInfoListener()
        ServerPushEventManager.getInstance().clearListeners()
        if (heartbeat != null) {
            heartbeat!!.clearListeners()
        }
        if (toastPush != null) {
            toastPush!!.clearListeners()
        }
        if (moduleManager != null) {
            moduleManager!!.clearListeners()
        }
        if (terms != null) {
            terms!!.removeAllListeners()
        }
    }

    // endregion

    // region Public Utility

    /**
     * HTTP 상태 코드가 2xx 인지 여부를 반환한다.
     */
    @JvmStatic
    fun isHttpSuccess(statusCode: Int): Boolean {
        // Both ends are inclusive: 200 and 299 return true, while 199 and 300 return false.
        return statusCode in 200..299
    }

    /**
     * 현재 런칭 상태를 반환한다.
     */
    val launchingStatus: LaunchingStatus?
        get() = launchingController?.launchingStatus

    /**
     * Gamebase 시스템에서 초기화가 되었는지 여부를 반환합니다.<br></br>
     *
     * @return 초기화 여부
     */
    val isInitialized: Boolean
        get() = initialized

    /**
     * configuration 에 serverUrl 이 있으면 그 값을, 없으면 [GamebaseSystemInfo] 의 server url 리스트를 반환한다.
     *
     * @return serverUrl 정보 리스트
     */
    fun buildServerUrls(configuration: GamebaseConfiguration, urlFromGamebaseSystemInfo: List<String>): List<String> {
        // A non-empty configured URL wins as a one-element list. A null or empty value returns the
        // system list itself, not a copy; for example, serverUrl "" yields the system info list.
        val result: MutableList<String> = ArrayList()
        val gamebaseConfigUrlString = configuration.getServerUrl()

        if (TextUtils2.isNullOrEmpty(gamebaseConfigUrlString)) {
            return urlFromGamebaseSystemInfo
        }
        result.add(gamebaseConfigUrlString)
        return result
    }

    /**
     * onActivityResult 처리.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Each existing module sees the same request and result codes in a fixed order, and
        // activityResultHandler is called in every case.
        if (auth != null) {
            auth!!.onActivityResult(requestCode, resultCode, data)
        }
        if (purchase != null) {
            purchase!!.onActivityResult(requestCode, resultCode, data)
        }
        if (launchingController != null) {
            launchingController!!.onActivityResult(requestCode, resultCode, data)
        }
        activityResultHandler.handleActivityResult(requestCode, resultCode, data)
    }

    /**
     * 현재 화면의 [Activity] 객체를 캐싱한다.
     */
    fun setActivity(activity: Activity?) {
        // A null activity leaves the previous cached reference in place.
        if (activity == null) {
            return
        }
        activityRef = WeakReference<Activity>(activity)
    }

    // endregion

    // region Public

    /**
     * Gamebase 를 초기화하기 위한 함수.
     *
     * @param activity      초기화 요청한 Activity.
     * @param configuration 초기화 시 사용할 [GamebaseConfiguration] 객체.
     * @param callback      초기화 결과를 전달받을 콜백 리스너. 실패인 경우 [GamebaseException] 객체가 전달됨.
     */
    fun initialize(
            activity: Activity?, configuration: GamebaseConfiguration?, callback: GamebaseDataCallback<LaunchingInfo>?
    ) {
        // The arguments are checked in order: activity, configuration, appId, appVersion,
        // storeCode. The first invalid one is reported straight to the raw callback, with no
        // switch to the main thread and no notifyInitialized, and before any state changes.
        if (activity == null) {
            callback?.onCallback(
                    null,
                    GamebaseError.newError(
                            "com.pridalio.android.gamebase.GamebaseCore",
                            GamebaseError.INVALID_PARAMETER,
                            NullPointerException("Argument 'activity' cannot be null")
                    )
            )
            return
        }

        if (configuration == null) {
            callback?.onCallback(
                    null,
                    GamebaseError.newError(
                            "com.pridalio.android.gamebase.GamebaseCore",
                            GamebaseError.INVALID_PARAMETER,
                            NullPointerException("Argument 'configuration' cannot be null")
                    )
            )
            return
        }

        if (configuration.getAppId() == null || configuration.getAppId()!!.isEmpty()) {
            callback?.onCallback(
                    null,
                    GamebaseError.newErrorWithAppendMessage(
                            "com.pridalio.android.gamebase.GamebaseCore",
                            GamebaseError.INVALID_PARAMETER,
                            "Argument 'configuration.appId' cannot be null or empty"
                    )
            )
            return
        }

        if (configuration.getAppVersion() == null || configuration.getAppVersion()!!.isEmpty()) {
            callback?.onCallback(
                    null,
                    GamebaseError.newErrorWithAppendMessage(
                            "com.pridalio.android.gamebase.GamebaseCore",
                            GamebaseError.INVALID_PARAMETER,
                            "Argument 'configuration.appVersion' cannot be null or empty"
                    )
            )
            return
        }

        if (configuration.getStoreCode() == null || configuration.getStoreCode()!!.isEmpty()) {
            callback?.onCallback(
                    null,
                    GamebaseError.newErrorWithAppendMessage(
                            "com.pridalio.android.gamebase.GamebaseCore",
                            GamebaseError.INVALID_PARAMETER,
                            "Argument 'configuration.storeCode' cannot be null or empty"
                    )
            )
            return
        }

        // 현재 화면의 activity 객체를 캐싱한다.
        setActivity(activity)

        // The previous run's launching and coroutines are stopped before anything is rebuilt.
        pauseServices()
        resetCoroutines()

        // SDK 의 user id 를 초기화한다.
        CloudSdk.setUserId(null)

        // Captured so that the deferred callbacks and jobs pass this object into the chain.
        val self = this
        // Every later result, success or error, goes through onInitializeComplete, which ensures
        // main-thread delivery and the internal notification.
        val callbackWrapper = GamebaseDataCallback<LaunchingInfo> { info, e ->
            run{
                onInitializeComplete(callback, self, activity, configuration, info, e)
            }
        }

        // appContext is set only by activeApp. Without it, error code 32 is reported through the
        // wrapper and nothing else is touched.
        val activeApp = appContext
        if (activeApp == null) {
            val errorMessage = "" +
                    "GamebaseInitProvider has not executed. " +
                    "You must call 'activeApp()' manually before calling initialize()."
            Logger.e("GamebaseCore", errorMessage)
            callbackWrapper.onCallback(
                    null,
                    GamebaseError.newErrorWithAppendMessage(
                            "GamebaseCore",
                            32,
                            errorMessage,
                            IllegalStateException(errorMessage)
                    )
            )
            return
        }

        // Stored before any later step can fail, so the saved zone type reflects the latest
        // attempt.
        PreferencesUtil.putString("init_last_user_zone_type", configuration.getZoneTypeInternal())

        // On re-initialization, isInitialized reads false until the new chain succeeds in
        // onLaunchingInfoLoaded.
        if (initialized) {
            Logger.w("GamebaseCore", "It has already been initialized.")
            initialized = false
        }

        Logger.d("GamebaseCore", "Gamebase SDK Version: " + Gamebase.getSDKVersion())
        Logger.d("GamebaseCore", "NHN Cloud SDK Version: " + CloudSdk.getVersion())

        GamebaseSystemInfo.getInstance().setConfiguration(configuration)

        ActivityLifecycleTracker
                .addListener(ServerPushEventManager.getInstance().getForegroundState())

        val serverBaseUrls = GamebaseSystemInfo.getInstance().getServerUrlList()
        val filteredServerUrls = buildServerUrls(configuration, serverBaseUrls)
        // A setup error returns before shutdownModules, so the previous modules and their
        // listeners stay as they were.
        val initializeWebSocketError = GamebaseWebSocket.getInstance().initialize(
                activeApp, filteredServerUrls
        )
        if (initializeWebSocketError != null) {
            callbackWrapper.onCallback(null, initializeWebSocketError)
            return
        }

        shutdownModules()

        launchingController = GamebaseLaunching.getInstance()

        val launching = GamebaseLaunching.getInstance()
        webSocket = GamebaseWebSocket.getInstance()
        val webSocketNotNull = GamebaseWebSocket.getInstance()
        auth = GamebaseAuth
        moduleManager = AnalyticsManager(webSocketNotNull)
        heartbeat = GamebaseHeartbeat(webSocketNotNull, defaultExecutor)
        dataService = SolvaLixManager(webSocketNotNull)
        contact = GamebaseContact(webSocketNotNull)
        community = GamebaseCommunity(webSocketNotNull)
        gameNotice = GamebaseGameNotice(webSocketNotNull)

        // Terms state is restored from preferences, with -1 and null as the defaults when nothing
        // is stored.
        val sequence = PreferencesUtil.getInt("terms_sequence", -1)
        val version = PreferencesUtil.getString("terms_version", null)
        val updateString = PreferencesUtil.getString("terms_update_payload", null)
        terms = GamebaseTerms(webSocketNotNull, sequence, version, updateString)

        // Deferred until the language module reports ready. It captures activeApp, which was
        // checked non-null above.
        val initLaunchingJob = Runnable {
            run{
                registerModules(
                        configuration,
                        launching,
                        activeApp,
                        webSocketNotNull,
                        callbackWrapper,
                        activity,
                        self
                )
            }
        }
        language.waitForInitialization { initLaunchingJob.run() }
    }

    /* 시스템 라이프사이클 */

    /**
     * Gamebase SDK 사용을 위해 가장 먼저 호출되어야 하는 함수이다.<br></br>
     * 여러번 호출되면 가장 먼저 호출된 context 를 이용한다.<br></br>
     *
     * @param newContext Application Context 를 얻을 Context.
     */
    fun activeApp(newContext: Context) {
        // The first call wins: appContext is assigned only at the end, so if any setup step
        // throws, a later call repeats the whole setup.
        Logger.d("GamebaseCore", "Gamebase.activeApp()")

        Preconditions.checkNotNull(newContext, "newContext")
        val applicationContext = newContext.applicationContext

        // Gamebase.activeApp(context)가 여러번 호출되면 가장 먼저 호출된 context를 이용합니다.
        val context = this.appContext
        if (context != null) {
            Logger.v("GamebaseCore", "activeApp() is already called before.")
            return
        }

        Preconditions.checkInternetPermission(applicationContext, false)

        //  System 기본 정보 초기화
        GamebaseSystemInfo.getInstance().initialize(applicationContext, language)

        // Gamebase Preference 생성 및 활용하기 위해서 Context 초기화 한다.
        PreferencesUtil.initialize(applicationContext)

        ActivityLifecycleTracker.clearListeners()
        // The cast needs newContext's application context to be an Application.
        ActivityLifecycleTracker.startTracking(applicationContext as Application)
        NetworkStatusManager.getInstance().initialize(applicationContext)
        activityResultHandler.initialize(applicationContext)

        language.initialize(applicationContext)

        this.appContext = applicationContext
    }

    /**
     * 런칭 상태를 요청한다.
     *
     * @param callback 결과를 전달받을 콜백 리스너. 실패인 경우 [GamebaseException] 객체가 전달됨.
     */
    fun requestLaunchingStatus(callback: GamebaseDataCallback<LaunchingStatus>?) {
        // Falls back to the launching singleton when initialize has not yet set the controller.
        val controller = launchingController ?: GamebaseLaunching.getInstance()
        controller.requestLaunchingStatus(callback)
    }

    /**
     * @suppress Internal.
     */
    object HeartbeatHelper {
        /**
         * startHeartbeat calls cleanUp and stopHeartbeat calls stop on the current heartbeat; both
         * do nothing until initialize creates one.
         */
        @JvmStatic
        fun startHeartbeat() {
            heartbeat?.cleanUp()
        }

        @JvmStatic
        fun stopHeartbeat() {
            heartbeat?.stop()
        }
    }
}
