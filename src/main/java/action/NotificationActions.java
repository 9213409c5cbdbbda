/*
 * Builds one NotificationCompat action per usable button, in button order, each backed by a
 * broadcast PendingIntent. createActions first drops items that are not ButtonInfo, unrecognized
 * types and URL buttons without a link. It then builds a common intent, and a switch on the type
 * adds that type's extras, a RemoteInput and the mutability flag. The request code and intent
 * action come from the notification id and button index, so each button gets its own
 * PendingIntent.
 */
package action;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import app.push.intent.PendingIntentFactory;

import com.cynovio.android.push.listener.PushAction;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.message.RichMessage;
import com.cynovio.android.push.notification.action.NotificationActionReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the buttons of a rich message into notification actions. Each one goes to
 * NotificationActionReceiver with the action type, the notification, the message and what the
 * action needs (the URL, the reply input key, the intent that starts the app or opens the URL).
 * Buttons of an unknown type are left out.
 */
public abstract class NotificationActions {
    /**
     * Extra keys of the broadcast intent; EXTRA_ACTION_TYPE also prefixes each intent's action
     * string.
     */
    public static final String EXTRA_ACTION_TYPE = "com.cynovio.push.notification.action.ACTION_TYPE";
    public static final String EXTRA_NOTIFICATION_ID = "com.cynovio.push.notification.action.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_CHANNEL_ID = "com.cynovio.push.notification.action.NOTIFICATION_CHANNEL_ID";
    /**
     * Carries REPLY_INPUT_KEY, the RemoteInput key that the reply text is stored under.
     */
    public static final String EXTRA_REPLY_INPUT_RESULT_KEY = "com.cynovio.push.notification.action.REPLY_INPUT_RESULT_KEY";
    public static final String EXTRA_OPEN_URL_LINK = "com.cynovio.push.notification.action.OPEN_URL_LINK";
    public static final String REPLY_INPUT_KEY = "com.cynovio.push.notification.action.REPLY_INPUT";

    /**
     * The raw List may hold any objects and only RichMessage.ButtonInfo items are used; i stays
     * the position in the full list, skipped items included.
     */
    public static List<NotificationCompat.Action> createActions(Context context, List buttons, int notificationId,
                                                                String channelId, CynoVioPushMessage message) {
        List<NotificationCompat.Action> actions = new ArrayList<>();
        for (int i = 0; i < buttons.size(); i++) {
            Object item = buttons.get(i);
            if (!(item instanceof RichMessage.ButtonInfo)) {
                continue;
            }
            RichMessage.ButtonInfo button = (RichMessage.ButtonInfo) item;
            PushAction.ActionType type = PushAction.ActionType.fromString(button.getButtonType());
            if (type == null) {
                continue;
            }
            // Masking the sign bit keeps the code non-negative even when notificationId * 31
            // overflows; notificationId 5 with button 2 gives 5*31+2 = 157.
            int requestCode = (notificationId * 31 + i) & 0x7FFFFFFF;
            // The action string is unique per notification and button, so two buttons' intents
            // never compare equal and FLAG_UPDATE_CURRENT cannot overwrite one button's extras
            // with another's.
            Intent intent = new Intent(context, NotificationActionReceiver.class)
                    .setAction(EXTRA_ACTION_TYPE + "." + notificationId + "." + i)
                    .putExtra(EXTRA_ACTION_TYPE, type.name())
                    .putExtra(EXTRA_NOTIFICATION_ID, notificationId)
                    .putExtra(EXTRA_NOTIFICATION_CHANNEL_ID, channelId)
                    .putExtra(PendingIntentFactory.EXTRA_MESSAGE, message);
            RemoteInput remoteInput = null;
            // Stays immutable unless the REPLY case changes it.
            int mutability = PendingIntent.FLAG_IMMUTABLE;
            switch (type) {
                case OPEN_APP: {
                    PendingIntent launch = PendingIntentFactory.createLaunchIntent(context, requestCode);
                    // Without a launch intent the button still broadcasts, just without
                    // EXTRA_CONTENT_INTENT.
                    if (launch != null) {
                        intent.putExtra(PendingIntentFactory.EXTRA_CONTENT_INTENT, launch);
                    }
                    break;
                }
                case OPEN_URL: {
                    String link = button.getLink();
                    if (link == null || link.isEmpty()) {
                        // This continue skips the whole button, not just the switch, so a URL
                        // button without a link makes no action.
                        continue;
                    }
                    intent.putExtra(EXTRA_OPEN_URL_LINK, link);
                    Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(PendingIntentFactory.EXTRA_CONTENT_INTENT, PendingIntent.getActivity(context,
                            requestCode, view, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                    break;
                }
                case REPLY:
                    intent.putExtra(EXTRA_REPLY_INPUT_RESULT_KEY, REPLY_INPUT_KEY);
                    remoteInput = new RemoteInput.Builder(REPLY_INPUT_KEY).setLabel(button.getHint()).build();
                    // The reply text is filled into the intent, so it must stay mutable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        mutability = PendingIntent.FLAG_MUTABLE;
                    } else {
                        // Before Android 12 a PendingIntent without FLAG_IMMUTABLE is mutable, so
                        // 0 is enough.
                        mutability = 0;
                    }
                    break;
                default:
                    break;
            }
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | mutability);
            NotificationCompat.Action.Builder builder = new NotificationCompat.Action.Builder(0, button.getName(), pendingIntent);
            // Only REPLY buttons attach a RemoteInput.
            if (remoteInput != null) {
                builder.addRemoteInput(remoteInput);
            }
            actions.add(builder.build());
        }
        return actions;
    }
}
