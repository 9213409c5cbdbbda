/*
 * Each URL method starts from PushServerSetting's scheme and host, then appends fixed path
 * segments and the caller's ids through Uri.Builder, which percent-encodes each appended segment.
 * Token URLs use hostFor and the event URL uses pushHostFor; each of these chooses among three
 * hosts decoded once in the static block.
 */
package app.push2;

import android.net.Uri;

import config.ClientConfig;
import push.PushServerSetting;
import util.StringDecoder;

/**
 * Builds https URLs for the token and push event endpoints. The host depends on the zone given at
 * construction, unless PushServerSetting names another.
 */
class NotificationHubUrls {
    private static final String fallbackHost;
    private static final String fallbackPushHost;
    private static final String primaryHost;
    private static final String primaryPushHost;
    private static final String secondaryHost;
    private static final String secondaryPushHost;
    private final ClientConfig zone;

    NotificationHubUrls(ClientConfig zone) {
        this.zone = zone;
    }

    static {
        // Each host is produced by StringDecoder.decode from two string arguments, once when the
        // class loads, and is shared by every instance.
        primaryHost = StringDecoder.decode("ntfcto-u-lh.ainnlusriecm", "oiiainhbapacp.hcodevc.o");
        secondaryHost = StringDecoder.decode("ntfcto-u-eacp.hcodevc.o", "oiiainhbbt.ainnlusriecm");
        fallbackHost = StringDecoder.decode("ntfcto-u.p.hcodevc.o", "oiiainhbainnlusriecm");
        primaryPushHost = StringDecoder.decode("ntfcto-u-vn-aea-lh.ainnlusriecm", "oiiainhbeetgtwyapacp.hcodevc.o");
        secondaryPushHost = StringDecoder.decode("ntfcto-u-vn-aea-eacp.hcodevc.o", "oiiainhbeetgtwybt.ainnlusriecm");
        fallbackPushHost = StringDecoder.decode("ntfcto-u-vn-aea.p.hcodevc.o", "oiiainhbeetgtwyainnlusriecm");
    }

    /**
     * Tests equality with PRIMARY, then SECONDARY; any other zone gets the fallback host. A null
     * zone throws NullPointerException, because equals is called on it.
     */
    static String hostFor(ClientConfig zone) {
        if (zone.equals(ClientConfig.PRIMARY)) {
            return primaryHost;
        }
        if (zone.equals(ClientConfig.SECONDARY)) {
            return secondaryHost;
        }
        return fallbackHost;
    }

    /**
     * Same three-way choice as hostFor, but over the push event hosts.
     */
    static String pushHostFor(ClientConfig zone) {
        if (zone.equals(ClientConfig.PRIMARY)) {
            return primaryPushHost;
        }
        if (zone.equals(ClientConfig.SECONDARY)) {
            return secondaryPushHost;
        }
        return fallbackPushHost;
    }

    String recipientTokensUrl(String recipientIndex) {
        Uri.Builder uriBuilder = new Uri.Builder().scheme(PushServerSetting.scheme()).encodedAuthority(PushServerSetting.host(hostFor(this.zone))).appendPath("address-book-sdk").appendPath("v1.0").appendPath("recipients").appendPath(recipientIndex).appendPath("contacts").appendPath("tokens");
        return uriBuilder.build().toString();
    }

    String recipientTokenUrl(String contactType, String recipientIndex, String contactIndex) {
        // Same path as recipientTokensUrl plus the contact index, with contactType as a query
        // parameter, e.g. .../tokens/c1?contactType=TOKEN_FCM.
        Uri.Builder uriBuilder = new Uri.Builder().scheme(PushServerSetting.scheme()).encodedAuthority(PushServerSetting.host(hostFor(this.zone))).appendPath("address-book-sdk").appendPath("v1.0").appendPath("recipients").appendPath(recipientIndex).appendPath("contacts").appendPath("tokens").appendPath(contactIndex).appendQueryParameter("contactType", contactType);
        return uriBuilder.build().toString();
    }

    String pushEventUrl(String messageId, String recipientIndex, String contactIndex, String status) {
        // Example: ids m1, r1, c1 and status DELIVERED give
        // .../v1.0/PUSH/messages/m1/recipient-index/r1/contact-index/c1/status/DELIVERED.
        Uri.Builder uriBuilder = new Uri.Builder().scheme(PushServerSetting.scheme()).encodedAuthority(PushServerSetting.host(pushHostFor(this.zone))).appendPath("v1.0").appendPath("PUSH").appendPath("messages").appendPath(messageId).appendPath("recipient-index").appendPath(recipientIndex).appendPath("contact-index").appendPath(contactIndex).appendPath("status").appendPath(status);
        return uriBuilder.build().toString();
    }

    String contactTokenUrl(String recipientIndex, String contactIndex) {
        // Same as recipientTokenUrl but without the query parameter, since updateToken sends the
        // type in its body.
        Uri.Builder uriBuilder = new Uri.Builder().scheme(PushServerSetting.scheme()).encodedAuthority(PushServerSetting.host(hostFor(this.zone))).appendPath("address-book-sdk").appendPath("v1.0").appendPath("recipients").appendPath(recipientIndex).appendPath("contacts").appendPath("tokens").appendPath(contactIndex);
        return uriBuilder.build().toString();
    }

    String tokenUrl(String contactType, String contactIndex) {
        // Has no recipient segment: the path goes straight from v1.0 to
        // contacts/tokens/{contactIndex}.
        Uri.Builder uriBuilder = new Uri.Builder().scheme(PushServerSetting.scheme()).encodedAuthority(PushServerSetting.host(hostFor(this.zone))).appendPath("address-book-sdk").appendPath("v1.0").appendPath("contacts").appendPath("tokens").appendPath(contactIndex).appendQueryParameter("contactType", contactType);
        return uriBuilder.build().toString();
    }
}
