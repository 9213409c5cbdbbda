package app.push.listener;

import com.cynovio.android.push.listener.PushListener;
import com.cynovio.android.push.message.CynoVioPushMessage;

/**
 * Callback interface that is called when a notification is clicked.
 *
 */
public interface PushMessageListener extends PushListener {
    /**
     * Called with the message of the clicked notification.
     *
     * @param pushMessage the push message
     */
    void onMessage(CynoVioPushMessage pushMessage);
}
