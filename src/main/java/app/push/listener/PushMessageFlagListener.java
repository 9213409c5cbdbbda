/*
 * Callback that receives a push message together with whether the app is in the foreground.
 */
package app.push.listener;

import com.cynovio.android.push.listener.PushListener;
import com.cynovio.android.push.message.CynoVioPushMessage;

public interface PushMessageFlagListener extends PushListener {
    void onMessage(CynoVioPushMessage message, boolean isAppForeground);
}
