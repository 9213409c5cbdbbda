/*
 * Holds the seven string fields of a delivery event read from a JSON object.
 * NotificationHubApi.sendEvent splits them between the event URL (message id, recipient and
 * contact index), the request body (contact type, contact, message purpose) and the app key
 * header. The constructor uses getString for every key, so a missing key throws JSONException and
 * no partial object is created.
 */
package app.push2;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactDeliveryEvent {
    private final String appKey;
    private final String contact;
    private final String contactIndex;
    private final String contactType;
    private final String messageId;
    private final String messagePurpose;
    private final String recipientIndex;

    public ContactDeliveryEvent(JSONObject eventJson) throws JSONException {
        this.appKey = eventJson.getString("appKey");
        this.messageId = eventJson.getString("messageId");
        this.recipientIndex = eventJson.getString("recipientIndex");
        this.contactIndex = eventJson.getString("contactIndex");
        this.contactType = eventJson.getString("contactType");
        this.contact = eventJson.getString("contact");
        this.messagePurpose = eventJson.getString("messagePurpose");
    }

    public String getAppKey() {
        return this.appKey;
    }

    /**
     * Package-private like the other getters below it, so getAppKey is the only one readable
     * outside this package.
     */
    String getMessageId() {
        return this.messageId;
    }

    String getRecipientIndex() {
        return this.recipientIndex;
    }

    String getContactIndex() {
        return this.contactIndex;
    }

    String getContactType() {
        return this.contactType;
    }

    String getContact() {
        return this.contact;
    }

    String getMessagePurpose() {
        return this.messagePurpose;
    }

    @Override
    public String toString() {
        return "ContactDeliveryEvent{mAppKey='" + this.appKey + "', mMessageId='" + this.messageId + "', mRecipientIndex='" + this.recipientIndex + "', mContactIndex='" + this.contactIndex + "', mContactType='" + this.contactType + "', mContact='" + this.contact + "', mMessagePurpose='" + this.messagePurpose + "'}";
    }
}
