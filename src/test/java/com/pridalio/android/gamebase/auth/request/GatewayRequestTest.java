/*
 * Covers three things: the client ID chosen for a provider, the map buildAuthParams makes from an
 * AuthCredential, and the whole IdPLoginRequest payload. The helpers build credentials with
 * snake_case keys such as access_token and extra_params, while the request maps use camelCase keys
 * such as accessToken and extraParams. Each test therefore checks the renaming as well as the
 * values. The login test initializes PreferencesUtil and GamebaseSystemInfo first and compares the
 * member section against that singleton's values.
 */
package com.pridalio.android.gamebase.auth.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pridalio.android.gamebase.AuthCredential;
import com.pridalio.android.gamebase.AuthProviderConfiguration;
import com.pridalio.android.gamebase.GamebaseLanguage;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.PreferencesUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the login and mapping requests send for a provider's credential. */
@RunWith(RobolectricTestRunner.class)
public class GatewayRequestTest {

    /**
     * Builds a map from alternating key and value arguments. Keys must be Strings or the cast
     * throws, and an odd argument count reads past the end of the array.
     */
    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    /** A provider whose console sets a default clientId and one per LINE region. */
    private static AuthProviderConfiguration configuration(String provider, String defaultClientId) {
        // Every provider gets the same channel list, so the google case shows that region channels
        // are used only for the line provider.
        Map<String, Object> idP = map("channels", Arrays.asList(
                map("region", "JAPAN", "clientId", "line-jp"),
                map("region", "THAILAND", "clientId", "line-th")));
        // A null default leaves the clientId key out of the map entirely.
        if (defaultClientId != null) idP.put("clientId", defaultClientId);
        return new AuthProviderConfiguration(provider, new HashMap<>(), idP, null);
    }

    /**
     * provider_name is put after the extras, so it overrides any provider_name passed among them.
     */
    private static AuthCredential credential(String provider, Object... extra) {
        Map<String, Object> params = map(extra);
        params.put("provider_name", provider);
        return new AuthCredential(params);
    }

    @Test
    public void clientIdComesFromCredentialThenLineRegionThenConsoleDefault() {
        // Java reaches resolveClientId through the Kotlin companion object.
        GatewayRequest.Companion companion = GatewayRequest.Companion;
        AuthProviderConfiguration line = configuration("line", "line-default");

        // 1) the credential's own client_id wins
        assertEquals("own", companion.resolveClientId(line,
                credential("line", "sub_code", "japan", "extra_params", map("client_id", "own"))));
        // 2) then LINE's region, matched ignoring case
        assertEquals("line-jp", companion.resolveClientId(line, credential("line", "sub_code", "japan")));
        // 3) then the console's default: an unknown region, or a provider other than LINE
        assertEquals("line-default", companion.resolveClientId(line, credential("line", "sub_code", "korea")));
        // The google credential names a region that has a channel, yet the console default still
        // wins because regions apply only to line.
        assertEquals("google-default", companion.resolveClientId(configuration("google", "google-default"),
                credential("google", "sub_code", "japan")));
    }

    @Test
    public void authParamsSendOnlyTheCredentialsGivenValues() {
        AuthCredential credential = credential("google",
                "access_token", "tok", "access_token_secret", "", "member_one_time_session", "otp",
                "extra_params", map("a", "b"));

        // The credential carries no client_id, so clientId comes from the configuration's console
        // default.
        Map<String, Object> params = GatewayRequest.buildAuthParams(configuration("google", "google-id"), credential);

        assertEquals("google", params.get("idPCode"));
        assertEquals("google-id", params.get("clientId"));
        assertEquals("tok", params.get("accessToken"));
        // member_one_time_session is sent under the name session.
        assertEquals("otp", params.get("session"));
        assertEquals(map("a", "b"), params.get("extraParams"));
        // An empty access_token_secret counts as absent, so no key is sent for it; an
        // authorization code and a sub code were never given.
        assertFalse(params.containsKey("accessTokenSecret"));
        assertFalse(params.containsKey("authorizationCode"));
        assertFalse(params.containsKey("subCode"));
    }

    @Test
    public void idPLoginSendsTheCredentialAndTheDevice() {
        PreferencesUtil.initialize(RuntimeEnvironment.getApplication());
        GamebaseSystemInfo.getInstance().initialize(RuntimeEnvironment.getApplication(), new GamebaseLanguage());

        IdPLoginRequest request = new IdPLoginRequest(configuration("guest", "guest-id"),
                credential("guest", "access_token", "device-uuid"), "v1.3.0", "app-1");

        // The request targets the gateway product's idPLogin API and carries no extra headers.
        assertEquals("gateway", request.getProductId());
        assertEquals("idPLogin", request.getApiId());
        assertNull(request.getHeaders());
        @SuppressWarnings("unchecked")
        Map<String, Object> idPInfo = (Map<String, Object>) request.getPayload().get("idPInfo");
        // For the guest provider, the credential's access_token is the device UUID text given
        // here.
        assertEquals("device-uuid", idPInfo.get("accessToken"));
        assertEquals("guest-id", idPInfo.get("clientId"));
        @SuppressWarnings("unchecked")
        Map<String, Object> member = (Map<String, Object>) request.getPayload().get("member");
        // The member section reports the OS as AOS and takes the device model and guest UUID from
        // GamebaseSystemInfo. These assertions therefore compare against that singleton, not fixed
        // text.
        assertEquals("AOS", member.get("osCode"));
        assertEquals(GamebaseSystemInfo.getInstance().getDeviceModel(), member.get("deviceModel"));
        assertEquals(GamebaseSystemInfo.getInstance().getGuestUUID(), member.get("uuid"));
    }
}
