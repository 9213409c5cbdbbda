/*
 * Keeps the latest LaunchingInfo in memory and keeps it current by checking the launching status.
 * start fetches the full info when nothing is cached, or only the status when something is, then
 * starts the LaunchingScheduler. The scheduler was built with the same LaunchingClient and with
 * this object as its status listener. Statuses arriving through onUpdate or requestLaunchingStatus
 * go to checkStatusChanged, where a changed code triggers a full info fetch before the outside
 * listener hears the new status. launchingInfo and lastUpdateTime are the shared state: a
 * successful info fetch sets both, and every status check refreshes lastUpdateTime.
 */
package app.launching2;

import launching.LaunchingInfoListener;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.LaunchingScheduler;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.listeners.LaunchingStatusUpdateListener;

public class LaunchingManager implements LaunchingStatusUpdateListener {
    private LaunchingInfo launchingInfo;
    private final LaunchingInfoListener infoListener;
    private final LaunchingStatusUpdateListener listener;
    /**
     * Epoch milliseconds of the last successful info fetch or status check; 0 after invalidate,
     * which makes isExpired true.
     */
    private long lastUpdateTime;
    private final LaunchingScheduler scheduler;
    /**
     * Compared directly against elapsed milliseconds in isExpired.
     */
    private final long cacheTimeout;
    private final LaunchingClient client = new LaunchingClient();

    /**
     * The scheduler gets the same client this manager uses, so both share the one provider set
     * through setProvider.
     */
    public LaunchingManager(long schedulerInterval, long expireSecond, @NonNull LaunchingStatusUpdateListener listener, @NonNull LaunchingInfoListener infoListener) {
        this.scheduler = new LaunchingScheduler(this.client, schedulerInterval);
        this.scheduler.setListener(this);
        this.cacheTimeout = expireSecond;
        this.listener = listener;
        this.infoListener = infoListener;
    }

    public void setProvider(LaunchingParams provider) {
        this.client.setProvider(provider);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Logger.d("LaunchingManager", "finalize()");
    }

    /**
     * Zeroes only the timestamp; the cached info stays, and getLaunchingInfo still returns it.
     */
    public void invalidate() {
        this.lastUpdateTime = 0L;
    }

    /**
     * Example: with cacheTimeout 60000 and lastUpdateTime 1000 ms before now, 1000 is not greater
     * than 60000, so the result is false. A null cache counts as expired whatever the time.
     */
    public boolean isExpired() {
        if (this.launchingInfo == null) {
            return true;
        }
        return System.currentTimeMillis() - this.lastUpdateTime > this.cacheTimeout;
    }

    public LaunchingInfo getLaunchingInfo() {
        return this.launchingInfo;
    }

    /**
     * Every outcome passes through startSchedulerAndNotify (polling starts) before the caller's callback runs.
     */
    public void start(final GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d("LaunchingManager", "start()");
        GamebaseDataCallback<LaunchingInfo> wrappedCallback = (info, exception) ->
                startSchedulerAndNotify(callback, info, exception);
        if (this.launchingInfo != null) {
            // With cached info, only the status is refreshed before the cached info is returned.
            requestLaunchingStatus((status, exception) -> returnCachedInfo(wrappedCallback, status, exception));
        } else {
            updateLaunchingInfo(wrappedCallback);
        }
    }

    /**
     * Only polling stops; the cached info and timestamp are kept, so a later start takes the
     * cached branch.
     */
    public void stop() {
        Logger.d("LaunchingManager", "stop()");
        this.scheduler.stop();
    }

    @Override
    public void onUpdate(LaunchingStatus status) {
        // Ignored until the first info fetch succeeds, because checkStatusChanged reads the cached
        // info's status code.
        if (this.launchingInfo == null) {
            return;
        }
        checkStatusChanged(status);
    }

    public void requestLaunchingStatus(final GamebaseDataCallback<LaunchingStatus> callback) {
        Logger.d("LaunchingManager", "requestGetLaunchingStatus()");
        // The result is routed through handleStatusFetched, so a successful status is compared
        // with the cache before the caller sees it.
        this.client.requestLaunchingStatus((status, exception) -> handleStatusFetched(callback, status, exception));
    }

    public void updateLaunchingInfo(final GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d("LaunchingManager", "updateLaunchingInfo()");
        // Results go through handleInfoUpdated, which caches the info on success before the
        // caller's callback runs.
        this.client.requestLaunching(new GamebaseDataCallback<LaunchingInfo>() {
            public void onCallback(LaunchingInfo launchingInfo, GamebaseException exception) {
                LaunchingManager.this.handleInfoUpdated(callback, launchingInfo, exception);
            }
        });
    }

    private void startSchedulerAndNotify(GamebaseDataCallback<LaunchingInfo> callback, LaunchingInfo info, GamebaseException exception) {
        // Started on success and failure alike, so polling runs even when the first fetch failed.
        this.scheduler.start();
        if (callback != null) {
            callback.onCallback(info, exception);
        }
    }

    /**
     * Requires launchingInfo to be set. Example: cached code 1 and incoming code 2 differ, so a
     * full fetch is made and the listener then gets the code 2 status. Equal codes only refresh
     * lastUpdateTime.
     */
    private void checkStatusChanged(LaunchingStatus status) {
        int oldCode;
        Logger.d("LaunchingManager", "onGetLaunchingStatus()");
        oldCode = this.launchingInfo.getStatus().getCode();
        // Set before the comparison, so an unchanged status still counts as a fresh check for
        // isExpired.
        this.lastUpdateTime = System.currentTimeMillis();
        int newCode = status.getCode();
        if (oldCode != newCode) {
            // The listener receives the status that triggered the fetch, whether or not the fetch
            // itself succeeded.
            GamebaseDataCallback<LaunchingInfo> callback = (info, exception) -> notifyUpdate(status, info, exception);
            updateLaunchingInfo(callback);
        }
    }

    private void handleStatusFetched(GamebaseDataCallback<LaunchingStatus> callback, LaunchingStatus status, GamebaseException exception) {
        // A failed status request skips the comparison but is still passed through to the caller.
        if (exception == null) {
            checkStatusChanged(status);
        }
        if (callback != null) {
            callback.onCallback(status, exception);
        }
    }

    private void notifyUpdate(LaunchingStatus status, LaunchingInfo info, GamebaseException exception) {
        this.listener.onUpdate(status);
    }

    private void applyLaunchingInfo(LaunchingInfo info) {
        Logger.d("LaunchingManager", "onUpdateLaunchingInfo()");
        // Stored before infoListener runs, so getLaunchingInfo already returns the new info inside
        // that listener.
        this.launchingInfo = info;
        this.lastUpdateTime = System.currentTimeMillis();
        if (this.infoListener != null) {
            this.infoListener.onLaunchingInfoUpdate(info);
        }
    }

    private void handleInfoUpdated(GamebaseDataCallback<LaunchingInfo> callback, LaunchingInfo info, GamebaseException exception) {
        // A failed fetch leaves the previous cached info and timestamp untouched.
        if (exception == null) {
            applyLaunchingInfo(info);
        }
        if (callback != null) {
            callback.onCallback(info, exception);
        }
    }

    private void returnCachedInfo(GamebaseDataCallback<LaunchingInfo> callback, LaunchingStatus status, GamebaseException exception) {
        // The caller gets the cached info paired with any status-request exception, so a failed
        // status check still returns the cached value.
        callback.onCallback(this.launchingInfo, exception);
    }
}
