package com.cynovio.android.push.notification.content;

import android.app.Activity;
import android.os.Bundle;

/**
 * Receives the tap on a push notification (see app.push.intent.PendingIntentFactory), hands it to
 * NotificationContentIntentHandler and closes.
 */
public class NotificationContentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new NotificationContentIntentHandler(getApplicationContext()).handleNotificationIntent(getIntent());
        finish();
    }
}
