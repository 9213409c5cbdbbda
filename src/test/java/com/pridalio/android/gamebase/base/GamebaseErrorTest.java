/*
 * Tests four parts of GamebaseError and GamebaseException: the mapping from server codes to client
 * codes, message building, the detail fields taken from a cause, and the JSON round trip.
 * newClientErrorCode takes the server code and the API name, and an unlisted code falls back to a
 * value chosen by the API name. The JSON form nests the cause under an error key, and extras read
 * back as text through getExtraString.
 */
package com.pridalio.android.gamebase.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GamebaseErrorTest {

    @Test
    public void serverCodesBecomeTheClientCodesTheAppBranchesOn() {
        // Server code 0 maps to SUCCESS.
        assertEquals(GamebaseError.SUCCESS, GamebaseError.newClientErrorCode(0, "addMapping"));
        // Neighbouring server codes under the same API give different client codes, so the lookup
        // is by exact code.
        assertEquals(7, GamebaseError.newClientErrorCode(-4010205, "tokenLogin"));
        assertEquals(6, GamebaseError.newClientErrorCode(-4010204, "tokenLogin"));
        assertEquals(3302, GamebaseError.newClientErrorCode(-4120401, "addMapping"));
        assertEquals(3303, GamebaseError.newClientErrorCode(-4120402, "addMapping"));
        assertEquals(3403, GamebaseError.newClientErrorCode(-4120403, "removeMapping"));
        // Two server codes from unrelated APIs both map to 3.
        assertEquals(3, GamebaseError.newClientErrorCode(-4000001, "idPLogin"));
        assertEquals(3, GamebaseError.newClientErrorCode(-4000006, "getLaunching"));
    }

    @Test
    public void unlistedServerCodesFallBackByApiKind() {
        // The same unlisted code gives 3999 for a mapping API, but 8999 for getLaunching and for a
        // null API name.
        assertEquals(3999, GamebaseError.newClientErrorCode(-4999999, "addMapping"));
        assertEquals(8999, GamebaseError.newClientErrorCode(-4999999, "getLaunching"));
        assertEquals(8999, GamebaseError.newClientErrorCode(-4999999, null));
    }

    @Test
    public void messagesAppendDetailToTheCodesBaseText() {
        GamebaseException e = GamebaseError.newErrorWithAppendMessage("d", 110, "after 5 s");
        assertEquals("Socket response timeout. after 5 s", e.getMessage());
        // Empty detail adds nothing, not even a trailing space.
        assertEquals("Socket response timeout.", GamebaseError.newErrorWithAppendMessage("d", 110, "").getMessage());
        // A code with no base text gets a generic message built from the number itself.
        assertEquals("Error code 12345.", GamebaseError.newError("d", 12345).getMessage());
        // A null error counts as success.
        assertTrue(GamebaseError.isSuccess(null));
    }

    @Test
    public void detailCodeAndMessageComeFromTheCause() {
        GamebaseException server = new GamebaseException("gateway", -4120401, "mapped elsewhere");
        GamebaseException e = GamebaseError.newError("auth", 3302, server);
        assertEquals(3302, e.getCode());
        // The detail code and message come from the cause, while getCode stays the client code.
        assertEquals(-4120401, e.getDetailCode());
        assertEquals("mapped elsewhere", e.getDetailMessage());

        GamebaseException plain = GamebaseError.newError("auth", 3303);
        // With no cause, the detail fields fall back to the error's own code and message.
        assertEquals(3303, plain.getDetailCode());
        assertEquals(plain.getMessage(), plain.getDetailMessage());
    }

    @Test
    public void jsonRoundTripKeepsCauseChainAndExtras() throws Exception {
        GamebaseException server = new GamebaseException("gateway", -4120401, "mapped elsewhere");
        GamebaseException e = GamebaseError.newError("auth", 3302, server);
        e.putExtra("forcingMappingTicket", "{\"forcingMappingKey\":\"k\"}");
        // A non-string extra is kept too, and getExtraString returns it as the text 2.
        e.putExtra("count", 2);

        GamebaseException back = GamebaseException.from(e.toJsonString());

        assertEquals("auth", back.getDomain());
        assertEquals(3302, back.getCode());
        assertEquals(e.getMessage(), back.getMessage());
        assertEquals(-4120401, back.getDetailCode());
        // The cause comes back as a GamebaseException with its own domain.
        assertEquals("gateway", ((GamebaseException) back.getCause()).getDomain());
        assertEquals("{\"forcingMappingKey\":\"k\"}", back.getExtraString("forcingMappingTicket"));
        assertEquals("2", back.getExtraString("count"));
    }

    @Test
    public void foreignCauseIsWrittenWithCodeMinusOneAndBadTextGivesNull() throws Exception {
        // A cause that is not a GamebaseException is written under the error key with code -1 and
        // its own message.
        GamebaseException e = GamebaseError.newError("net", 101, new java.io.IOException("reset"));
        JSONObject cause = new JSONObject(e.toJsonString()).getJSONObject("error");
        assertEquals(-1, cause.getInt("code"));
        assertEquals("reset", cause.getString("message"));

        // Unparseable or empty text gives null instead of throwing.
        assertNull(GamebaseException.from("not json"));
        assertNull(GamebaseException.from(""));
    }
}
