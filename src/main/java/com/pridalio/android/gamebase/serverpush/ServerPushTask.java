package com.pridalio.android.gamebase.serverpush;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.AuthStaticWrapper;
import com.pridalio.android.gamebase.GamebaseCore;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Carries out one server push: stops the heartbeat, closes the WebSocket and logs out locally
 * where the push asks for it, then shows its popup (when it has one) and hands the push to the
 * dispatcher once the popup is closed.
 */
public class ServerPushTask {
    private static final String TAG = "ServerPushTask";

    public interface Dispatcher {
        void dispatch(ServerPushData data);
    }

    private final ServerPushData data;

    public ServerPushTask(@NonNull ServerPushData data) {
        this.data = data;
    }

    public void resolve(@NonNull Dispatcher dispatcher) {
        Logger.d(TAG, "resolve(" + data.type + ")");

        if (data.stopHeartbeat) {
            GamebaseCore.HeartbeatHelper.stopHeartbeat();
        }
        if (data.disconnect) {
            GamebaseWebSocket.getInstance().disconnect();
        }
        if (data.logout) {
            Map<String, Object> options = new HashMap<>();
            options.put("skip_expire_gamebase_token", true);
            options.put("skip_idp_logout", true);
            options.put("is_internal_call", true);
            AuthStaticWrapper.logoutWithReport(null, options, null, null);
        }

        String[] text = popupText(data.popupMap);
        Activity activity = GamebaseCore.getInstance().getActivity();
        if (!data.popup || text == null || activity == null) {
            dispatcher.dispatch(data);
            return;
        }

        SimpleAlertDialog.show(activity, text[0], text[1], localized("common_ok_button", "OK"),
                (dialog, which) -> dispatcher.dispatch(data), false);
    }

    /**
     * Title and message of the popup: from "messages" in the display language (else the
     * "defaultLanguage" entry), or from "title"/"message" at the top; null when there is no message.
     */
    @SuppressWarnings("unchecked")
    private static String[] popupText(Map<String, Object> popupMap) {
        if (popupMap == null) {
            return null;
        }
        Map<String, Object> source = popupMap;
        Object messages = popupMap.get("messages");
        if (messages instanceof Map) {
            Map<String, Object> byLanguage = (Map<String, Object>) messages;
            Object entry = byLanguage.get(GamebaseSystemInfo.getInstance().getDisplayLanguageCode());
            if (!(entry instanceof Map)) {
                entry = byLanguage.get(String.valueOf(popupMap.get("defaultLanguage")));
            }
            if (entry instanceof Map) {
                source = (Map<String, Object>) entry;
            }
        }
        Object message = source.get("message");
        if (message == null) {
            return null;
        }
        Object title = source.get("title");
        return new String[]{title != null ? String.valueOf(title) : null, String.valueOf(message)};
    }

    private static String localized(String key, String fallback) {
        try {
            return GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue(key);
        } catch (Exception e) {
            return fallback;
        }
    }
}
