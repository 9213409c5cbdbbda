/*
 * Parses gateway reply JSON into WebSocketResponse and checks the header fields and the refusal of
 * a header missing a required field. It also checks that the server-push block is read all or
 * nothing, and that createException maps server codes to client codes with the error extras
 * attached. The reply helper builds one failing header, so each test changes only the part it is
 * about.
 */
package com.pridalio.android.gamebase.websocket2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.error.data.UpdateInfo;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The gateway's reply as WebSocketClient and the auth/launching jobs read it. */
@RunWith(RobolectricTestRunner.class)
public class WebSocketResponseTest {

    /**
     * Both arguments are either empty or text that starts with a comma. headerExtra is placed
     * inside the header after traceError, and bodyExtra after the header object.
     */
    private static String reply(String headerExtra, String bodyExtra) {
        return "{\"header\":{\"isSuccessful\":false,\"resultCode\":-4010205,\"resultMessage\":\"banned member\","
                + "\"transactionId\":\"tx-1\",\"traceError\":{\"productId\":\"gateway\"}" + headerExtra + "}"
                + bodyExtra + "}";
    }

    @Test
    public void headerIsReadAndAMissingRequiredFieldIsRefused() throws Exception {
        // getResult gives the result object back as compact JSON text.
        WebSocketResponse response = new WebSocketResponse(reply("", ",\"result\":{\"a\":1}"));
        assertFalse(response.isSuccessful());
        assertEquals(-4010205, response.getResultCode());
        assertEquals("banned member", response.getResultMessage());
        assertEquals("tx-1", response.getTransactionId());
        assertEquals("{\"a\":1}", response.getResult());
        // No authPolicy: the token is reset, the last provider kept.
        assertTrue(response.isResetAuthToken());
        assertFalse(response.isResetLastLoggedInProvider());

        // A header without resultMessage makes the constructor throw JSONException.
        try {
            new WebSocketResponse("{\"header\":{\"isSuccessful\":true,\"resultCode\":0}}");
            fail("a header without resultMessage must be refused");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void serverPushFieldsAreAllOrNothing() throws Exception {
        // All seven push keys are present, so the push block is valid.
        String push = ",\"serverPush\":{\"type\":\"appKickout\",\"version\":\"1\",\"stamp\":\"s\","
                + "\"disconnect\":true,\"stopHeartbeat\":true,\"popup\":true,\"logout\":true}";
        WebSocketResponse full = new WebSocketResponse(reply(push, ""));
        assertTrue(full.isPushValid());
        assertEquals("appKickout", full.getPushType());
        assertTrue(full.isDisconnect());
        assertTrue(full.isLogout());

        // One key missing (logout) resets every push field, the ones that did parse too.
        WebSocketResponse partial = new WebSocketResponse(reply(push.replace(",\"logout\":true", ""), ""));
        assertFalse(partial.isPushValid());
        assertNull(partial.getPushType());
        assertFalse(partial.isDisconnect());
        assertFalse(partial.isStopHeartbeat());
    }

    @Test
    public void errorMapsToTheClientCodeAndCarriesObjectExtras() throws Exception {
        // errorExtras holds two objects, a plain string and a number, so the test can tell which
        // value kinds are passed on.
        String extras = ",\"errorExtras\":{\"banInfo\":{\"userId\":\"GB000007\",\"banType\":\"TEMPORARY\",\"beginDate\":5},"
                + "\"updateInfo\":{\"installUrl\":\"market://details\",\"message\":\"update\"},"
                + "\"note\":\"plain text\",\"trackingTime\":1234567890123}";
        WebSocketResponse response = new WebSocketResponse(reply("", extras));

        GamebaseException error = response.createException("auth", "idPLogin");

        // The server code -4010205 becomes client code 7 in the caller's domain "auth". The server
        // code and message stay as the detail code and detail message, and the cause takes
        // traceError's productId as its domain.
        assertEquals(7, error.getCode());
        assertEquals("auth", error.getDomain());
        assertEquals(-4010205, error.getDetailCode());
        assertEquals("banned member", error.getDetailMessage());
        assertEquals("gateway", ((GamebaseException) error.getCause()).getDomain());
        assertEquals("tx-1", error.getExtra("transactionId"));
        // The numeric trackingTime comes back as its decimal string.
        assertEquals("1234567890123", error.getExtra("trackingTime"));
        // Only object values are handed on; a plain string is not.
        assertNull(error.getExtra("note"));
        // BanInfo and UpdateInfo are rebuilt from the object extras carried on the error.
        assertEquals("GB000007", BanInfo.from(error).userId);
        assertEquals(5L, BanInfo.from(error).beginDate);
        assertEquals("market://details", UpdateInfo.from(error).getInstallUrl());
    }

    @Test
    public void missingTraceErrorStillGivesTheError() throws Exception {
        // The header has neither traceError nor transactionId.
        WebSocketResponse response = new WebSocketResponse("{\"header\":{\"isSuccessful\":false,"
                + "\"resultCode\":-4999999,\"resultMessage\":\"boom\"}}");

        GamebaseException error = response.createException("launching", "getLaunching");

        // The server code -4999999 maps to 8999. With no traceError, the cause's domain is
        // "TraceErrorNotExist".
        assertEquals(8999, error.getCode());
        assertEquals("TraceErrorNotExist", ((GamebaseException) error.getCause()).getDomain());
        assertNull(error.getExtra("transactionId"));
        assertNull(BanInfo.from(error));
        assertNull(UpdateInfo.from(error));
    }
}
