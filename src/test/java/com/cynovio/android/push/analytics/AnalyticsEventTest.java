/*
 * Builds AnalyticsEvent objects, either from a push message converted from a RemoteMessage or
 * directly through the builder, then checks which field combinations are valid and that a Parcel
 * round trip keeps every field. setUp stores a config with the app key app-key and the REAL zone
 * in PushTokenStore, and events built without an explicit app key or zone are expected to take
 * them from it.
 */
package com.cynovio.android.push.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.os.Parcel;

import app.push.fcm.FcmMessageConverter;

import com.cynovio.android.push.message.CynoVioPushMessage;
import com.google.firebase.messaging.RemoteMessage;

import config.ClientConfig;
import core.ToastConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import store.PushTokenStore;
import util.DateParser;

/**
 * A received FCM message turned into a push message and into the analytics event that reports it,
 * and the rules by which an event is sent or dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventTest {
    /**
     * The receipt JSON is passed both as a message extra and as event receipt data, and events
     * built from the message are expected to carry it unchanged.
     */
    private static final String RECEIPT = "{\"messageId\":\"m1\"}";

    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Saved before each test because built events read their app key and zone from it.
        PushTokenStore.getInstance(context).saveConfig(
                new ToastConfig.ToastConfigBuilder(context, "app-key").setClientConfig(ClientConfig.REAL).build());
    }

    private AnalyticsEvent.Builder event(String type) {
        // A baseline valid event that the validity test changes one field at a time.
        return new AnalyticsEvent.Builder(context, type).setPushType("FCM").setReceiptData(RECEIPT);
    }

    @Test
    public void receivedFcmMessageGivesAValidReceivedEventForTheStoredApp() {
        Bundle extras = new Bundle();
        extras.putString("title", "Event");
        extras.putString("body", "Double drop rate");
        // The receipt travels in the data extras, and title and body are expected both as message
        // fields and in the extras.
        extras.putString("messageDeliveryReceiptData", RECEIPT);
        extras.putString("google.priority", "high");

        // The RemoteMessage is built from the Bundle directly, so no messaging service is
        // contacted.
        CynoVioPushMessage message = new FcmMessageConverter(new RemoteMessage(extras)).toPushMessage(context);
        assertEquals("FCM", message.getPushType());
        assertEquals("Event", message.getTitle());
        assertEquals("Double drop rate", message.getBody());
        assertEquals("Event", message.getExtras().get("title"));

        AnalyticsEvent event = new AnalyticsEvent.Builder(context, AnalyticsEvent.EVENT_TYPE_RECEIVED)
                .fromMessage(message).build();
        assertTrue(event.isValid());
        assertEquals("app-key", event.getAppKey());
        // The REAL zone from the stored config appears in lowercase as real.
        assertEquals("real", event.getServiceZone());
        assertEquals(RECEIPT, event.getReceiptData());
        // With no date given, build stamps one that DateParser can read back.
        assertNotNull("no date given: the time of building", DateParser.parse(event.getDate()));
    }

    @Test
    public void eventsMissingAppZoneKnownTypeSupportedPushOrReceiptAreNotSent() {
        assertTrue(event("OPENED").build().isValid());
        // Only a null receipt makes the event invalid; an empty string is accepted.
        assertTrue("an empty receipt passes", event("OPENED").setReceiptData("").build().isValid());

        assertFalse(event("OPENED").setAppKey(null).build().isValid());
        assertFalse(event("OPENED").setServiceZone(null).build().isValid());
        // CLICKED is not an accepted type, and the type check is case-sensitive, so lowercase
        // opened fails too.
        assertFalse(event("CLICKED").build().isValid());
        assertFalse(event("opened").build().isValid());
        // A push type other than FCM makes the event invalid.
        assertFalse(event("OPENED").setPushType("APNS").build().isValid());
        assertFalse(event("OPENED").setReceiptData(null).build().isValid());
    }

    @Test
    public void parcelKeepsEveryField() {
        // The BETA zone and a fixed date let the restored values be checked exactly.
        AnalyticsEvent sent = event("OPENED").setServiceZone(ClientConfig.BETA)
                .setDate("2024-01-31T12:00:00.000+09:00").build();

        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // The read position is reset to 0, or the creator would start reading past the data just
        // written.
        parcel.setDataPosition(0);
        AnalyticsEvent restored = AnalyticsEvent.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // Comparing toString output checks everything it shows in a single assertion.
        assertEquals(sent.toString(), restored.toString());
        assertEquals("beta", restored.getServiceZone());
        assertEquals("OPENED", restored.getEventType());
        assertTrue(restored.hasSupportedPushType());
        assertEquals("2024-01-31T12:00:00.000+09:00", restored.getDate());
    }
}
