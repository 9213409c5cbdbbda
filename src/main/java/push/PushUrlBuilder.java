/*
 * Builds the push service URLs: token operations go to the API host under push/v2.3, and delivery
 * receipts go to the receipt host under push/v2.0. The host depends on which ClientConfig constant
 * the stored environment equals. It is then passed through PushServerSetting.host, and the scheme
 * comes from PushServerSetting.scheme.
 */
package push;

import android.net.Uri;

import config.ClientConfig;

import util.StringDecoder;

/**
 * Picks the host from the ClientConfig (or PushServerSetting) and builds https URLs with Uri.Builder. Each appended path
 * segment is encoded by the builder.
 */
class PushUrlBuilder {
    /**
     * Host names are assembled at class load by StringDecoder.decode from two fragments each: one
     * API host and one receipt host per environment, plus a default.
     */
    private static final String API_HOST_PRIMARY = StringDecoder.decode("apaaips.lu.os.o", "lh-p-uhcodtatcm");
    private static final String API_HOST_SECONDARY = StringDecoder.decode("bt-p-uhcodtatcm", "eaaips.lu.os.o");
    private static final String API_HOST_DEFAULT = StringDecoder.decode("aips.lu.os.o", "p-uhcodtatcm");
    /**
     * The _REF fields alias the same strings and are what getApiHost returns.
     */
    private static final String API_HOST_PRIMARY_REF = API_HOST_PRIMARY;
    private static final String API_HOST_SECONDARY_REF = API_HOST_SECONDARY;
    private static final String API_HOST_DEFAULT_REF = API_HOST_DEFAULT;
    private static final String RECEIPT_HOST_PRIMARY = StringDecoder.decode("ntfcto-tt-lh.p.hcodevc.o", "oiiainsasapaainnlusriecm");
    private static final String RECEIPT_HOST_SECONDARY = StringDecoder.decode("ntfcto-tt-eaainnlusriecm", "oiiainsasbt.p.hcodevc.o");
    private static final String RECEIPT_HOST_DEFAULT = StringDecoder.decode("ntfcto-tt.p.hcodevc.o", "oiiainsasainnlusriecm");

    private final ClientConfig environment;

    PushUrlBuilder(ClientConfig environment) {
        this.environment = environment;
    }

    static String getApiHost(ClientConfig environment) {
        // equals is called on the argument, so a null environment throws NullPointerException; any
        // config other than PRIMARY or SECONDARY gets the default host.
        if (environment.equals(ClientConfig.PRIMARY)) {
            return API_HOST_PRIMARY_REF;
        } else if (environment.equals(ClientConfig.SECONDARY)) {
            return API_HOST_SECONDARY_REF;
        }
        return API_HOST_DEFAULT_REF;
    }

    static String getReceiptHost(ClientConfig environment) {
        // Same environment matching as getApiHost, choosing among the receipt hosts.
        if (environment.equals(ClientConfig.PRIMARY)) {
            return RECEIPT_HOST_PRIMARY;
        } else if (environment.equals(ClientConfig.SECONDARY)) {
            return RECEIPT_HOST_SECONDARY;
        } else {
            return RECEIPT_HOST_DEFAULT;
        }
    }

    String messageReceiptUrl(String appKey) {
        return new Uri.Builder()
                .scheme(PushServerSetting.scheme())
                .encodedAuthority(PushServerSetting.host(PushUrlBuilder.getReceiptHost(environment)))
                .appendPath("push")
                .appendPath("v2.0")
                .appendPath("appkeys")
                .appendPath(appKey)
                .appendPath("message-delivery-receipts")
                .build().toString();
    }

    String tokenUrlWithPushType(String appKey, String pushType, String oldToken) {
        // Example: appKey "k1", oldToken "t/1" and pushType "P" give
        // .../push/v2.3/appkeys/k1/tokens/t%2F1?pushType=P, because appendPath encodes the slash.
        return new Uri.Builder()
                .scheme(PushServerSetting.scheme())
                .encodedAuthority(PushServerSetting.host(PushUrlBuilder.getApiHost(environment)))
                .appendPath("push")
                .appendPath("v2.3")
                .appendPath("appkeys")
                .appendPath(appKey)
                .appendPath("tokens")
                .appendPath(oldToken)
                .appendQueryParameter("pushType", pushType)
                .build().toString();
    }

    String tokensUrl(String appKey) {
        // Collection URL without a token segment or query, which registerToken uses for its POST.
        return new Uri.Builder()
                .scheme(PushServerSetting.scheme())
                .encodedAuthority(PushServerSetting.host(PushUrlBuilder.getApiHost(environment)))
                .appendPath("push")
                .appendPath("v2.3")
                .appendPath("appkeys")
                .appendPath(appKey)
                .appendPath("tokens")
                .build().toString();
    }

    String tokenUrlForPushType(String appKey, String pushType, String oldToken) {
        // Builds exactly the same URL as tokenUrlWithPushType for the same arguments.
        return new Uri.Builder()
                .scheme(PushServerSetting.scheme())
                .encodedAuthority(PushServerSetting.host(PushUrlBuilder.getApiHost(environment)))
                .appendPath("push")
                .appendPath("v2.3")
                .appendPath("appkeys")
                .appendPath(appKey)
                .appendPath("tokens")
                .appendPath(oldToken)
                .appendQueryParameter("pushType", pushType)
                .build().toString();
    }
}
