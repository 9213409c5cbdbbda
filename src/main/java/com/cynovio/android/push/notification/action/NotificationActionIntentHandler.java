/*
 * Turns an intent from a notification action button into the matching side effects. Extras supply
 * the action type, notification ID, channel ID and push message, and each is checked before
 * anything happens. The chosen handler cancels the notification, and for most action types records
 * an "OPENED" analytics event. It then dispatches a PushAction to the PushListenerManager and, for
 * open actions, launches the app or a URL. On API 31 (S) and above, open actions send a
 * PendingIntent carried in the extras instead of starting the app or URL directly.
 */
package com.cynovio.android.push.notification.action;

import core.Logger2;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;

import com.cynovio.android.push.analytics.AnalyticsEvent;
import com.cynovio.android.push.analytics.AnalyticsTracker;
import com.cynovio.android.push.listener.PushAction;
import com.cynovio.android.push.listener.PushAction.ActionType;
import com.cynovio.android.push.listener.PushListenerManager;
import com.cynovio.android.push.message.CynoVioPushMessage;

import util.StringUtils;
import web.UrlLauncher;

/**
 * Holds only collaborators and keeps no per-intent state, so one instance can handle any number of
 * intents in turn.
 */
class NotificationActionIntentHandler {

    private final Context context;
    private final NotificationManagerCompat notificationManager;
    /**
     * Receives every PushAction built here through its dispatchAction method.
     */
    private final PushListenerManager actionListener;

    /**
     * Production path: uses the notification manager for this context and the shared
     * PushListenerManager instance.
     */
    NotificationActionIntentHandler(@NonNull Context context) {
        this(context, NotificationManagerCompat.from(context), PushListenerManager.getInstance());
    }

    /**
     * Lets callers supply the notification manager and listener manager directly, for example
     * substitutes in tests.
     */
    NotificationActionIntentHandler(
            @NonNull Context context,
            @NonNull NotificationManagerCompat notificationManager,
            @NonNull PushListenerManager actionListener
    ) {
        this.context = context;
        this.notificationManager = notificationManager;
        this.actionListener = actionListener;
    }

    /**
     * Every check below returns silently except a negative ID. The action type, a non-negative
     * notification ID, a non-empty channel ID and a CynoVioPushMessage extra are all required. If
     * any is missing, nothing is cancelled, tracked or dispatched.
     */
    void handleNotificationAction(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }

        // Null when the action-type extra is missing or empty, or when ActionType.fromString
        // yields null for the stored string.
        PushAction.ActionType actionType = getActionType(bundle);
        if (actionType == null) {
            return;
        }

        // getNotificationId defaults to -1, so an intent with no ID extra ends up in this logged
        // branch, while an ID of 0 is accepted.
        int notificationId = getNotificationId(bundle);
        if (notificationId < 0) {
            Logger2.warn("NotificationActionIntentHandler", "Notification ID must be 0 or greater than 0.");
            return;
        }

        String channelId = getChannelId(bundle);
        if (StringUtils.isEmpty(channelId)) {
            return;
        }

        CynoVioPushMessage message = getMessage(bundle);
        if (message == null) {
            return;
        }

        switch (actionType) {
            case REPLY:
                // This extra is not the reply text. It is the key under which RemoteInput stored
                // the text, and getExtraString later looks it up with that key.
                String replyInputResult = getReplyInputResult(bundle);
                if (!StringUtils.isEmpty(replyInputResult)) {
                    handleReplyIntent(intent, replyInputResult, notificationId, channelId, message);
                }
                break;
            case OPEN_APP:
                // If the content PendingIntent is absent on API 31+, nothing is cancelled, tracked
                // or dispatched for this action.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PendingIntent contentIntent = getContentPendingIntent(bundle);
                    if (contentIntent != null) {
                        handleOpenAppPendingIntent(contentIntent, notificationId, channelId, message);
                    }
                } else {
                    // Below API 31 no PendingIntent is needed; the app is started through its
                    // launcher intent.
                    handleOpenAppLegacy(notificationId, channelId, message);
                }
                break;
            case OPEN_URL:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PendingIntent contentIntent = getContentPendingIntent(bundle);
                    if (contentIntent != null) {
                        handleOpenUrlPendingIntent(contentIntent, notificationId, channelId, message);
                    }
                } else {
                    // The legacy URL path needs the link extra; an empty or missing link skips the
                    // action entirely.
                    String openUrl = getOpenUrl(bundle);
                    if (!StringUtils.isEmpty(openUrl)) {
                        handleOpenUrlLegacy(openUrl, notificationId, channelId, message);
                    }
                }
                break;
            // Dismiss is the only handled type that never records an "OPENED" event.
            case DISMISS:
                handleDismiss(notificationId, channelId, message);
                break;
            // Any other ActionType value is ignored without logging.
            default:
                break;
        }
    }

    /**
     * Order is cancel, then close system dialogs, then notify listeners; no analytics event is
     * sent for a dismiss.
     */
    private void handleDismiss(
            int notificationId, @NonNull String channelId, @NonNull CynoVioPushMessage message) {
        cancelNotification(notificationId);
        closeSystemDialogs();
        dispatchDismiss(notificationId, channelId, message);
    }

    private void dispatchDismiss(
            int notificationId, @NonNull String channelId, @NonNull CynoVioPushMessage message) {
        dispatchAction(
                buildAction(ActionType.DISMISS, notificationId, channelId, message).build()
        );
    }

    /**
     * Unlike the open handlers, this one does not close system dialogs. If the intent holds no
     * RemoteInput results, the action is still dispatched with null user text.
     */
    private void handleReplyIntent(
            @NonNull Intent intent,
            @NonNull String key,
            int notificationId,
            @NonNull String channelId,
            @NonNull CynoVioPushMessage message
    ) {
        trackOpened(message);
        cancelNotification(notificationId);
        handleReply(notificationId, channelId, getExtraString(intent, key), message);
    }

    @Nullable
    private static String getExtraString(@NonNull Intent intent, @NonNull String key) {
        // Null when the intent carries no RemoteInput results bundle.
        Bundle resultsFromIntent = RemoteInput.getResultsFromIntent(intent);
        if (resultsFromIntent == null) {
            return null;
        }

        return resultsFromIntent.getString(key);
    }

    private void handleReply(
            int notificationId,
            @NonNull String channelId,
            @Nullable String resultText,
            @NonNull CynoVioPushMessage message
    ) {
        // Uses the builder before build() so the reply text can be attached.
        PushAction.Builder builder = buildAction(ActionType.REPLY, notificationId, channelId, message);
        builder.setUserText(resultText);
        dispatchAction(builder.build());
    }

    /**
     * Listeners are notified before the launcher activity starts, so they see the OPEN_APP action
     * first.
     */
    private void handleOpenAppLegacy(
            int notificationId, @NonNull String channelId, @NonNull CynoVioPushMessage message) {
        trackOpened(message);
        cancelNotification(notificationId);
        closeSystemDialogs();
        dispatchOpenApp(notificationId, channelId, message);
        launchApp();
    }

    /**
     * The API 31+ variant skips closeSystemDialogs. Tracking, cancel and dispatch have already run
     * even if send() then fails.
     */
    @RequiresApi(Build.VERSION_CODES.S)
    private void handleOpenAppPendingIntent(
            @NonNull PendingIntent intent,
            int notificationId,
            @NonNull String channelId,
            @NonNull CynoVioPushMessage message
    ) {
        trackOpened(message);
        cancelNotification(notificationId);
        dispatchOpenApp(notificationId, channelId, message);
        try {
            intent.send();
        } catch (PendingIntent.CanceledException e) {
            Logger2.error("NotificationActionIntentHandler", "Failed to send pending intent for notification", e);
        }
    }

    private void dispatchOpenApp(
            int notificationId, @NonNull String channelId, @NonNull CynoVioPushMessage message) {
        dispatchAction(
                buildAction(ActionType.OPEN_APP, notificationId, channelId, message).build()
        );
    }

    /**
     * Same order as handleOpenAppLegacy, with the URL opened last through UrlLauncher.
     */
    private void handleOpenUrlLegacy(
            @NonNull String openUrl,
            int notificationId,
            @NonNull String channelId,
            @NonNull CynoVioPushMessage message
    ) {
        trackOpened(message);
        cancelNotification(notificationId);
        closeSystemDialogs();
        dispatchOpenUrl(notificationId, channelId, message);
        openUrl(openUrl);
    }

    /**
     * Mirrors handleOpenAppPendingIntent but dispatches OPEN_URL; the URL itself lives inside the
     * PendingIntent.
     */
    @RequiresApi(Build.VERSION_CODES.S)
    private void handleOpenUrlPendingIntent(
            @NonNull PendingIntent intent,
            int notificationId,
            @NonNull String channelId,
            @NonNull CynoVioPushMessage message
    ) {
        trackOpened(message);
        cancelNotification(notificationId);
        dispatchOpenUrl(notificationId, channelId, message);
        try {
            intent.send();
        } catch (PendingIntent.CanceledException e) {
            Logger2.error("NotificationActionIntentHandler", "Failed to send pending intent for notification", e);
        }
    }

    private void dispatchOpenUrl(
            int notificationId, @NonNull String channelId, @NonNull CynoVioPushMessage message) {
        dispatchAction(
                buildAction(ActionType.OPEN_URL, notificationId, channelId, message).build()
        );
    }

    /**
     * Returns silently when the package has no launcher intent, so a legacy OPEN_APP may dispatch
     * without starting anything.
     */
    private void launchApp() {
        PackageManager manager = context.getPackageManager();
        if (manager == null) {
            return;
        }

        Intent launchIntent = manager.getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null) {
            return;
        }

        context.startActivity(launchIntent);
    }

    private void openUrl(@NonNull String openUrl) {
        UrlLauncher.openUrl(context, openUrl);
    }

    /**
     * NotificationManagerCompat.cancel(int) targets a notification posted under this ID with a
     * null tag.
     */
    private void cancelNotification(int notificationId) {
        notificationManager.cancel(notificationId);
    }

    /**
     * An event is sent only when the message has analytics info and the created event reports
     * itself valid; otherwise nothing is recorded.
     */
    private void trackOpened(@NonNull CynoVioPushMessage message) {
        if (message.hasAnalyticsInfo()) {
            AnalyticsEvent event = createOpenedEvent(message);
            if (event.isValid()) {
                sendAnalyticsEvent(event);
            }
        }
    }

    @NonNull
    private AnalyticsEvent createOpenedEvent(@NonNull CynoVioPushMessage message) {
        return AnalyticsTracker.createEvent(context, "OPENED", message);
    }

    private void sendAnalyticsEvent(@NonNull AnalyticsEvent event) {
        AnalyticsTracker.sendEvent(context, event);
    }

    private void dispatchAction(@NonNull PushAction action) {
        actionListener.dispatchAction(action);
    }

    /**
     * Returns the unbuilt builder so handleReply can add user text; the other callers build it at
     * once.
     */
    @NonNull
    private static PushAction.Builder buildAction(
            @NonNull ActionType actionType,
            int notificationId,
            @NonNull String channelId,
            @NonNull CynoVioPushMessage message
    ) {
        return PushAction.newBuilder(actionType)
                .setNotificationId(notificationId)
                .setNotificationChannel(channelId)
                .setMessage(message);
    }

    /**
     * Sent only when the app targets below API 31, because from that target onward apps are
     * restricted from sending ACTION_CLOSE_SYSTEM_DIALOGS.
     */
    private void closeSystemDialogs() {
        if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.S) {
            Intent intent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.sendBroadcast(intent);
        }
    }

    /**
     * The instanceof check returns null both when the key is absent and when it holds some other
     * Parcelable.
     */
    @Nullable
    @RequiresApi(Build.VERSION_CODES.S)
    private static PendingIntent getContentPendingIntent(@NonNull Bundle bundle) {
        Parcelable parcelable = bundle.getParcelable("com.cynovio.push.notification.CONTENT_INTENT");
        if (parcelable instanceof PendingIntent) {
            return (PendingIntent) parcelable;
        }

        return null;
    }

    /**
     * Same type-checked lookup as getContentPendingIntent, for the push message.
     */
    @Nullable
    private static CynoVioPushMessage getMessage(@NonNull Bundle bundle) {
        Parcelable parcelable = bundle.getParcelable("com.cynovio.push.notification.MESSAGE");
        if (parcelable instanceof CynoVioPushMessage) {
            return (CynoVioPushMessage) parcelable;
        }

        return null;
    }

    @Nullable
    private static String getChannelId(@NonNull Bundle bundle) {
        return bundle.getString("com.cynovio.push.notification.action.NOTIFICATION_CHANNEL_ID");
    }

    /**
     * -1 is the not-found marker that handleNotificationAction rejects.
     */
    private static int getNotificationId(@NonNull Bundle bundle) {
        return bundle.getInt("com.cynovio.push.notification.action.NOTIFICATION_ID", -1);
    }

    @Nullable
    private static ActionType getActionType(@NonNull Bundle bundle) {
        String actionTypeString = bundle.getString("com.cynovio.push.notification.action.ACTION_TYPE");
        if (TextUtils.isEmpty(actionTypeString)) {
            return null;
        }

        return ActionType.fromString(actionTypeString);
    }

    @Nullable
    private static String getReplyInputResult(@NonNull Bundle bundle) {
        return bundle.getString("com.cynovio.push.notification.action.REPLY_INPUT_RESULT_KEY");
    }

    @Nullable
    private static String getOpenUrl(@NonNull Bundle bundle) {
        return bundle.getString("com.cynovio.push.notification.action.OPEN_URL_LINK");
    }

}
