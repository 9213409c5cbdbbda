/*
 * Connects a Google billing client to the IapClient callback interfaces by turning each public
 * call into an IapTask from GoogleIapTaskFactory and running it on a TaskExecutor.
 * setResultListener must run first, on the main thread: it starts the connect task, creates the
 * executor and marks the service ready. Before that, and after dispose, dispatch fails each task
 * at once with the not-connected result. The account set through setUserId is passed to every
 * task, and a login task is dispatched once both an account exists and the service is ready.
 * Caller listeners are invoked on the main thread, and purchase updates from the client go through
 * an update task to the setup listener given to the constructor.
 */
package com.cynovio.android.iap.google;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.AnyThread;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;

import app.iap2.AnalyticsLogger;
import callback.ResultCallback;
import config.ClientConfig;
import core.DeveloperBillingDetails;
import iap.core.IapClient;
import iap.core.IapErrors;
import iap.core.IapLogger;
import iap.core.IapPurchase;
import iap.core.PurchaseResult;
import iap.core.IapResult;
import iap.core.IapTask;
import iap.core.QueryOptions;
import iap.core.PurchaseRequest;
import iap.core.TaskExecutor;
import app.iap.task.GoogleIapTaskFactory;
import util.Preconditions;
import util.StringUtils;
import util.ThreadUtils;

import java.util.Collections;
import java.util.List;

/**
 * In-App Billing X Google 서비스.
 */
class GoogleIapServiceImpl extends GoogleIapService implements GoogleIapClient.PurchasesResultListener, GoogleIapClient.DeveloperBillingListener {
    private static final String TAG = "GoogleIapService";

    // ready 및 currentAccount 동기화를 위한 Lock
    private final Object lock = new Object();

    // Context
    private final Context context;
    // Google Billing Client
    private final GoogleIapClient billingClient;

    /**
     * Set true by setResultListener and false by dispose; while it is false, dispatch refuses
     * every task.
     */
    private boolean ready;
    /**
     * Null when no user id is set, or when building the account from the id threw; it is passed
     * as-is to every task factory call.
     */
    private IapAccount currentAccount;
    /**
     * Created in setResultListener, then stopped and cleared in dispose; while it is null,
     * dispatch reports not-connected.
     */
    private TaskExecutor serviceBridge;

    /**
     * Receives purchase lists from notifyPurchases; dispose clears it, so lists posted later are
     * dropped.
     */
    private IapClient.ListCallback setupListener;

    /**
     * Only builds the billing client, and no connection starts until setResultListener. In
     * alternative billing mode this object also receives developer billing callbacks and pending
     * purchases are enabled; otherwise no developer billing listener is registered.
     */
    GoogleIapServiceImpl(@NonNull Context context,
                         @NonNull String appKey,
                         @Nullable IapClient.ListCallback listener,
                         @NonNull ClientConfig serviceZone,
                         boolean isAlternativeBillingMode) {
        this.context = context;
        billingClient = new GoogleIapClient.Builder(context)
                .setAppKey(appKey)
                .setServiceZone(serviceZone)
                .setPurchaseUpdatedListener(this)
                .setDeveloperBillingListener(isAlternativeBillingMode ? this : null)
                .setPendingPurchases(isAlternativeBillingMode)
                .build();
        currentAccount = null;
        setupListener = listener;
    }

    /**
     * Returns a callback that ignores its result, for the login and connect tasks whose outcome
     * needs no follow-up here.
     */
    private static ResultCallback<IapResult, Void> noOpCallback() {
        return new ResultCallback<IapResult, Void>() {
            @Override
            public void accept(@NonNull IapResult result, @Nullable Void data) {
                // No-op.
            }
        };
    }

    /**
     * 유저 로그인 처리.
     */
    private void connectUser(@NonNull IapAccount account) {
        dispatch(GoogleIapTaskFactory.of(billingClient).createLoginTask(account), noOpCallback());
    }

    private void notifyPurchases(@NonNull List<PurchaseResult> purchases) {
        // The listener is read when the runnable runs, not when it is posted, so a dispose in
        // between drops the list.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (setupListener != null) {
                    setupListener.onList(purchases);
                }
            }
        });
    }

    /**
     * Runs the task only after setup. Otherwise the callback is invoked synchronously on the
     * caller's thread with IapErrors.NOT_CONNECTED_RESULT and null data, before this method
     * returns.
     */
    private void dispatch(@NonNull IapTask task, @NonNull ResultCallback callback) {
        if (ready && serviceBridge != null) {
            serviceBridge.submit(task, callback);
        } else {
            callback.accept(IapErrors.NOT_CONNECTED_RESULT, null);
        }
    }

    private void handleExternalPayment(DeveloperBillingDetails details) {
    }

    /**
     * Runs the consumable-purchases query for the current account, across all stores when the
     * options ask for it, and passes the result and list to the listener.
     */
    @Override
    public void purchase(@NonNull Activity activity,
                         @Nullable QueryOptions query,
                         @NonNull IapClient.ProductsListener listener) {
        IapLogger.debug(TAG, "Query the consumable purchases.");
        dispatch(GoogleIapTaskFactory.of(billingClient)
                .createQueryConsumablePurchasesTask(currentAccount, query.isAllStores()),
            new ResultCallback<IapResult, List<IapPurchase>>() {
                @Override
                public void accept(@NonNull IapResult result, @Nullable List<IapPurchase> purchases) {
                    // Both the executor result and the immediate not-connected refusal pass
                    // through here, so the listener is always invoked through the main-thread
                    // post.
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(result, purchases);
                        }
                    });
                }
            });
    }

    /**
     * The client's raw updates and result go through the update task. Only a non-empty list of
     * processed results is forwarded to the setup listener, so an update that yields nothing, or a
     * refusal with null data, stays silent.
     */
    @Override
    @MainThread
    public void onPurchasesResult(@NonNull IapResult result, @Nullable List<GoogleIapClient.UpdatedPurchase> purchases) {
        IapLogger.info(TAG, "Purchases updated."
            + "\n- code: " + result.getCode()
            + "\n- message: " + result.getCode()
            + "\n- purchases: " + purchases);
        // Updated purchases go through an update purchases task before reaching the setup listener.
        dispatch(GoogleIapTaskFactory.of(billingClient)
                .createUpdatePurchasesTask(currentAccount, result, purchases),
            new ResultCallback<IapResult, List<PurchaseResult>>() {
                @Override
                public void accept(@NonNull IapResult result, @Nullable List<PurchaseResult> purchases) {
                    if (purchases != null && !purchases.isEmpty()) {
                        notifyPurchases(purchases);
                    }
                }
            });
    }

    /**
     * Launches the purchase flow for the request from the activity. Only a failed launch is
     * reported here, as a one-element list sent to the setup listener; a successful launch reports
     * nothing from this method.
     */
    @Override
    @MainThread
    public void queryProducts(@NonNull Activity activity, @NonNull PurchaseRequest request) {
        IapLogger.info(TAG, "Launch the purchase flow: " + request);
        dispatch(GoogleIapTaskFactory.of(billingClient)
                .createLaunchPurchaseTask(activity, currentAccount, request),
            new ResultCallback<IapResult, Void>() {
                @Override
                public void accept(@NonNull IapResult result, @Nullable Void data) {
                    if (result.isFailure()) {
                        notifyPurchases(Collections.singletonList(new PurchaseResult(result)));
                    }
                }
            });
    }

    /**
     * Runs the subscription status query for the current account, including expired subscriptions
     * when asked, and posts the result to the listener on the main thread.
     */
    @Override
    public void queryPurchases(@NonNull Activity activity,
                               boolean isIncludeExpiredSubscriptions,
                               @NonNull IapClient.PurchasesListener listener) {
        IapLogger.debug(TAG, "Query the subscriptions status.");
        dispatch(GoogleIapTaskFactory.of(billingClient)
                .createQuerySubscriptionsStatusTask(currentAccount, isIncludeExpiredSubscriptions),
            new ResultCallback<IapResult, List<IapPurchase>>() {
                @Override
                public void accept(@NonNull IapResult result, @Nullable List<IapPurchase> purchases) {
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(result, purchases);
                        }
                    });
                }
            });
    }

    /**
     * First clears ready and the account under the lock, so a concurrent setUserId stops issuing
     * logins. It then stops the executor and drops the setup listener before disposing the billing
     * client.
     */
    @Override
    @MainThread
    public void dispose() {
        IapLogger.debug(TAG, "Dispose the google billing service.");
        Preconditions.checkMainThread("GoogleIapService#dispose() method should be called from the UI thread");
        synchronized (lock) {
            ready = false;
            currentAccount = null;
        }
        // A dispose before setup finds serviceBridge null, so this check lets that path finish.
        if (serviceBridge != null) {
            serviceBridge.stop();
            serviceBridge = null;
        }
        setupListener = null;
        billingClient.dispose();
    }

    /**
     * 활성화된 구매 목록을 조회한다.
     *
     * @param activity {@link Activity}
     * @param query    조회 옵션 {@link PurchaseQuery}
     * @param listener {@link IapClient.ProductsListener}
     */
    @Override
    public void subscribe(@NonNull Activity activity,
                          @Nullable QueryOptions query,
                          @NonNull IapClient.ProductsListener listener) {
        // Like purchase, this reads isAllStores from the options and posts the result to the
        // listener on the main thread.
        IapLogger.debug(TAG, "Query the activated purchases.");
        // Query activated purchases.
        dispatch(GoogleIapTaskFactory.of(billingClient)
                .createQueryActivatedPurchasesTask(currentAccount, query.isAllStores()),
            new ResultCallback<IapResult, List<IapPurchase>>() {
                @Override
                public void accept(@NonNull IapResult result, @Nullable List<IapPurchase> purchases) {
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(result, purchases);
                        }
                    });
                }
            });
    }

    /**
     * Called on a worker thread when the user chooses external payment. The client's
     * purchase-in-progress state is reset on that thread, and the details are then handed to
     * handleExternalPayment on the main thread.
     */
    @Override
    @WorkerThread
    public void onDeveloperBillingDetails(DeveloperBillingDetails details) {
        IapLogger.info(TAG, "User selected external payment."
            + "\n- details: " + details);
        billingClient.resetPurchaseInProgress();
        ThreadUtils.runOnMainThread(() -> handleExternalPayment(details));
    }

    /**
     * Performs setup on the main thread. The caller's callback is handed to the connect task. An
     * account set through setUserId before setup gets its login here, inside the lock, so
     * setUserId cannot change the account in between.
     */
    @Override
    public void setResultListener(@Nullable IapClient.ResultListener callback) {
        IapLogger.info(TAG, "Start setup the google billing service."
            + "\n- appKey: " + billingClient.getAppKey()
            + "\n- serviceZone: " + billingClient.getServiceZone());
        Preconditions.checkMainThread("GoogleIapService#startSetup() method should be called from the UI thread");
        // Dispatched directly on the task rather than through dispatch, because ready is still
        // false here and dispatch would refuse it.
        GoogleIapTaskFactory.of(billingClient).createConnectTask(currentAccount, callback).dispatch(noOpCallback());
        serviceBridge = new TaskExecutor();
        synchronized (lock) {
            ready = true;
            // 이미 사용자가 설정되어 있을 경우 로그인 처리
            if (currentAccount != null) {
                connectUser(currentAccount);
            }
        }
    }

    /**
     * The task's Pair holds products in first and purchases in second. Both reach the listener as
     * null when the pair is null, as on the not-connected path.
     */
    @Override
    public void queryInventory(final Activity activity,
                               @NonNull IapClient.InventoryListener listener) {
        IapLogger.debug(TAG, "Query the product details.");

        dispatch(GoogleIapTaskFactory.of(billingClient).createQueryProductsTask(currentAccount),
            new ResultCallback<IapResult, Pair>() {
                @Override
                public void accept(@NonNull IapResult result, @Nullable Pair inventory) {
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            List products = null;
                            List purchases = null;
                            if (inventory != null) {
                                products = (List) inventory.first;
                                purchases = (List) inventory.second;
                            }

                            listener.onResult(result, products, purchases);
                        }
                    });
                }
            });
    }

    /**
     * Runs under the lock and does nothing when the id equals the current one; TextUtils.equals
     * treats two nulls as equal. Example: with account "a" ready, setUserId("b") builds the "b"
     * account and dispatches a login, while setUserId(null) leaves the account null and dispatches
     * nothing. Before setup the login waits for setResultListener.
     */
    @Override
    @AnyThread
    public void setUserId(@Nullable String userId) {
        synchronized (lock) {
            IapLogger.info(TAG, "Set the user id: " + userId);
            String accountId = null;

            if (currentAccount != null) {
                accountId = currentAccount.getAccountId();
            }

            if (!TextUtils.equals(accountId, userId)) {
                // Clearing the account first means an empty id or a failed build leaves no earlier
                // account behind.
                currentAccount = null;
                // 유저를 로그아웃 처리
                if (!StringUtils.isEmpty(userId)) {
                    try {
                        currentAccount = IapAccount.forAccountId(userId);
                    } catch (IapException e) {
                        // currentAccount is still null at this point, so the logged error carries
                        // no account.
                        AnalyticsLogger.create(billingClient)
                                .logError("LOGIN", "LOGIN", StringUtils.safeString(e.getMessage()), currentAccount, e);
                    }
                }

                if (ready) {
                    if (currentAccount != null) {
                        // 로그인 처리
                        connectUser(currentAccount);
                    }
                }
            }
        }
    }
}
