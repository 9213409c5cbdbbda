/*
 * Callback for push actions, registered under the RECEIVE_ACTION type by PushNotifications.
 */
package app.push.listener;

import com.cynovio.android.push.listener.PushAction;
import com.cynovio.android.push.listener.PushListener;

public interface PushActionListener extends PushListener {
    void onAction(PushAction pushAction);
}
