/*
 * Handles heartbeat results. Each handle call tags itself with a random UUID stamp and parks the
 * caller's callback under that stamp in a shared static map. If the ban popup is switched off, or
 * the code is not BANNED_MEMBER, the entry is resolved at once. Otherwise HeartbeatAlertActivity
 * is started with the stamp, and when that activity is destroyed it calls back through the static
 * instance, which resolves the stamp. Resolving removes the entry, so each stamp answers its
 * caller at most once.
 */
package com.pridalio.android.gamebase.observer.heartbeat;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.GamebaseConfiguration;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.observer.ObservableActionHandler;
import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.ui.UIPopupConfiguration;

import java.util.concurrent.ConcurrentHashMap;

import java.util.Map;
import java.util.UUID;

public class HeartbeatObservableActionHandler extends ObservableActionHandler {

    public interface HeartbeatCallback {
        void onResult(String stamp);
    }

    /**
     * Each constructor sets this to its own resolve. Because resolve works only on the static map,
     * whichever handler was built last can resolve any stamp.
     */
    private static HeartbeatCallback instance;
    /**
     * Maps each stamp to its HeartbeatCallback.
     */
    private static Map pendingCallbacks = new ConcurrentHashMap<>();

    private String stamp;
    public boolean banPopupEnabled;
    public Context context;

    public HeartbeatObservableActionHandler(ObserverData data) {
        super(data);

        banPopupEnabled = isBanPopupEnabled(GamebaseSystemInfo.getInstance().getConfiguration());
        context = GamebaseSystemInfo.getInstance().getApplicationContext();
        instance = s -> resolve(s);
    }

    private void resolve(String stamp) {
        // A stamp that was never registered, or was already resolved, yields null and is ignored.
        HeartbeatCallback callback = (HeartbeatCallback) pendingCallbacks.remove(stamp);
        if (callback != null) {
            Logger.d("HeartbeatObservableActionHandler", "Resolving heartbeat callback.");
            callback.onResult(stamp);
        }
    }

    private boolean isBanPopupEnabled(GamebaseConfiguration configuration) {
        if (configuration != null && configuration.getUIPopupConfiguration() != null) {
            UIPopupConfiguration uiPopupConfiguration = configuration.getUIPopupConfiguration();
            // Both the general popup switch and the ban popup switch must be on, and a missing
            // configuration counts as off.
            if (uiPopupConfiguration.enablePopup && uiPopupConfiguration.enableBanPopup) {
                return true;
            }
        }

        return false;
    }

    public static HeartbeatCallback getInstance() {
        return instance;
    }

    private void showAlert() {
        String title;
        String message;
        String buttonText;

        // No activity can start without a context, so the stamp is resolved here and the caller
        // still gets its result.
        if (context == null) {
            Logger.e("HeartbeatObservableActionHandler", "Application Context saved at Gamebase is null. Showing Heartbeat activity is halt.");
            resolve(stamp);
            return;
        }

        try {
            title = GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("ban_title");
            message = GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("ban_user_message");
            buttonText = GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("common_close_button");
        } catch (Exception e) {
            Logger.i("HeartbeatObservableActionHandler", "ServerPushMessage does not have a matched text. Set default text.");
            title = "";
            message = "YOU ARE BANNED USER.";
            buttonText = "OK";
        }

        Intent intent = new Intent(context, HeartbeatAlertActivity.class);
        // NEW_TASK is needed because an application context, not an activity, starts the activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("alertTitle", title);
        intent.putExtra("alertMessage", message);
        intent.putExtra("alertButtonText", buttonText);
        intent.putExtra("stamp", stamp);
        context.startActivity(intent);
    }

    @Override
    public void handle(@NonNull Callback callback) {
        String stamp = UUID.randomUUID().toString();
        // showAlert reads the stamp from this field, so the field holds the stamp of the latest
        // handle call.
        this.stamp = stamp;
        // The message is built when the stamp is resolved, from this handler's data.
        pendingCallbacks.put(stamp, (HeartbeatCallback) s -> callback.onResult(buildMessage()));

        if (banPopupEnabled == false) {
            Logger.d("HeartbeatObservableActionHandler", "You set the enableBanpopup to false. Therefore, The Ban Popup would be not shown.");
            resolve(stamp);
            return;
        }

        if (data.code != GamebaseError.BANNED_MEMBER) {
            Logger.d("HeartbeatObservableActionHandler", "Heartbeat code is " + data.code + ". Showing Alert would be passed.");
            resolve(stamp);
            return;
        }

        showAlert();
    }

}
