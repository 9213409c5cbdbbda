package com.cynovio.android.push.message;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One received push message: its push type, title, body and the whole data payload it came with.
 * Payload keys read here: "messageId", "sound" (a raw resource name), "badge" (a number),
 * "richMessage" (JSON, see {@link RichMessage}) and "messageDeliveryReceiptData" (JSON; present
 * when the message takes part in analytics).
 * Parcelable so that notification intents can carry it.
 */
public class CynoVioPushMessage implements Parcelable {
    public static final String KEY_MESSAGE_ID = "messageId";
    public static final String KEY_SOUND = "sound";
    public static final String KEY_BADGE = "badge";
    public static final String KEY_RICH_MESSAGE = "richMessage";
    public static final String KEY_RECEIPT_DATA = "messageDeliveryReceiptData";

    private final String pushType;
    private final String title;
    private final String body;
    private final Map<String, String> data;
    private final String messageId;

    /**
     * A missing title becomes the application's name.
     */
    public CynoVioPushMessage(Context context, String pushType, String title, String body, Map<String, String> data) {
        this(pushType, title != null ? title : applicationName(context), body, data);
    }

    private CynoVioPushMessage(String pushType, String title, String body, Map<String, String> data) {
        this(pushType, title, body, data, null);
    }

    private CynoVioPushMessage(String pushType, String title, String body, Map<String, String> data,
                               String messageId) {
        this.pushType = pushType;
        this.title = title;
        this.body = body;
        this.data = data != null ? new HashMap<>(data) : new HashMap<String, String>();
        String id = messageId != null ? messageId : this.data.get(KEY_MESSAGE_ID);
        this.messageId = id != null ? id : UUID.randomUUID().toString();
    }

    private static String applicationName(Context context) {
        if (context == null) {
            return null;
        }
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = context.getPackageManager().getApplicationLabel(info);
        return label != null ? label.toString() : null;
    }

    /**
     * The title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * The body text.
     */
    public String getBody() {
        return body;
    }

    /**
     * The message id ("messageId" of the payload, or one made when the payload has none).
     */
    public String getMessageId() {
        return messageId;
    }

    /**
     * The rich content, or null when the payload has none or it cannot be read.
     */
    public RichMessage getRichMessage() {
        return RichMessage.parse(data.get(KEY_RICH_MESSAGE));
    }

    /**
     * The name of the raw sound resource, or null.
     */
    public String getSound() {
        return data.get(KEY_SOUND);
    }

    /**
     * The badge number; 0 when absent or not a number.
     */
    public int getBadge() {
        String badge = data.get(KEY_BADGE);
        if (badge == null) {
            return 0;
        }
        try {
            return Integer.parseInt(badge.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getPushType() {
        return pushType;
    }

    public String getReceiptData() {
        return data.get(KEY_RECEIPT_DATA);
    }

    public boolean hasAnalyticsInfo() {
        return getReceiptData() != null;
    }

    /**
     * The whole payload, read only.
     */
    public Map<String, String> getExtras() {
        return Collections.unmodifiableMap(data);
    }

    @Override
    public String toString() {
        return "CynoVioPushMessage{pushType='" + pushType + "', messageId='" + messageId + "', title='" + title
                + "', body='" + body + "', data=" + data + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pushType);
        dest.writeString(title);
        dest.writeString(body);
        dest.writeInt(data.size());
        for (Map.Entry<String, String> entry : data.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
        dest.writeString(messageId);
    }

    public static final Parcelable.Creator<CynoVioPushMessage> CREATOR = new Parcelable.Creator<CynoVioPushMessage>() {
        @Override
        public CynoVioPushMessage createFromParcel(Parcel in) {
            String pushType = in.readString();
            String title = in.readString();
            String body = in.readString();
            int size = in.readInt();
            Map<String, String> data = new HashMap<>();
            for (int i = 0; i < size; i++) {
                data.put(in.readString(), in.readString());
            }
            String messageId = in.readString();
            return new CynoVioPushMessage(pushType, title, body, data, messageId);
        }

        @Override
        public CynoVioPushMessage[] newArray(int size) {
            return new CynoVioPushMessage[size];
        }
    };
}
