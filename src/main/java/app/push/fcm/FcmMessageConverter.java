/*
 * Builds a CynoVioPushMessage tagged "FCM" from an FCM RemoteMessage, taking its title and body
 * from the data payload.
 */
package app.push.fcm;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.cynovio.android.push.message.CynoVioPushMessage;

import java.util.Map;

public class FcmMessageConverter {
    
    private RemoteMessage remoteMessage;
    public FcmMessageConverter(RemoteMessage remoteMessage) {
        this.remoteMessage = remoteMessage;
    }
    
    public CynoVioPushMessage toPushMessage(Context context) {
        // A missing "title" or "body" key yields null. The whole map is passed on as data, so both
        // entries also remain in it.
        Map<String, String> body = remoteMessage.getData();
        String title = body.get("title");
        String content = body.get("body");
    
        Map<String, String> data = body;
    
        CynoVioPushMessage pushMessage = new CynoVioPushMessage(
                context, "FCM", title, content, data);
        
        return pushMessage;
    }
}
