package app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.Nullable;

import common.InternalLogger;

/**
 * Network의 변경 상태를 확인하기 위한 추상 BroadcastReceiver
 */
public abstract class NetworkChangeReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "NetworkReceiver";
    /**
     * Null before the first broadcast, and reset to null whenever there is no active network.
     */
    private Integer lastNetworkType;

    /**
     * 현재 네트워크 타입이 마지막으로 수신한 네트워크 타입과 같은지 확인한다.
     *
     * @param info 현재 요청된 네트워크의 상태
     * @return 현재 상태가 이전 상태와 같은 경우 true, 만일 다른 경우 false 반환
     */
    private boolean isSameAsLastNetwork(@Nullable NetworkInfo info) {
        Integer requestType = null;

        if (info != null) {
            requestType = info.getType();
        }

        // Only a repeat of the same non-null type is suppressed, even if the connected state
        // changed. With no active network, every broadcast reports a change.
        if (lastNetworkType != null && requestType != null && lastNetworkType.equals(requestType)) {
            InternalLogger.debug(LOG_TAG, "It is the same network type"
                    + "as the last received network type (" + lastNetworkType + ": " + info.isConnected() + ").");
            return true;
        }

        // Recorded before notifying, so the next broadcast compares against this one.
        lastNetworkType = requestType;
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored. A null ConnectivityManager skips notification and leaves
        // lastNetworkType unchanged.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (!isSameAsLastNetwork(info)) {
                    onNetworkChanged(info);
                }
            }
        }
    }

    /**
     * network의 변화에 대해 처리하기 위한 추상화 메서드
     *
     * @param info 현재 요청된 네트워크의 상태
     */
    public abstract void onNetworkChanged(@Nullable NetworkInfo info);
}
