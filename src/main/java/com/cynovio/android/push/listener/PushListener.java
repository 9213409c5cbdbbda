package com.cynovio.android.push.listener;

/**
 * Base of the push listeners; {@link Type} names what a listener is registered for.
 */
public interface PushListener {
    enum Type {
        /** A message arrived (app.push.listener.PushMessageFlagListener). */
        RECEIVE_MESSAGE,
        /** A notification was tapped (app.push.listener.PushMessageListener). */
        CLICK_NOTIFICATION,
        /** A notification action button was used (app.push.listener.PushActionListener). */
        RECEIVE_ACTION
    }
}
