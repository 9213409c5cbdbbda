/*
 * Checks that NotificationPreferences stores default notification options as JSON in shared
 * preferences and reads them back as equal options. Storing null removes them, and a stored value
 * that does not parse reads as null. It also checks how a NotificationOptions built from JSON
 * fills in keys that are absent.
 */
package app.notification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Default notification options kept in the notification preferences (as JSON) and read back for
 * the notifications that follow.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationOptionsTest {
    private Application context;
    private NotificationPreferences preferences;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        preferences = NotificationPreferences.getInstance(context);
        // The preferences object is a shared instance, so any stored options are cleared first to
        // let each test start with none.
        preferences.setDefaultOptions(null);
    }

    @Test
    public void storedDefaultOptionsComeBackEqual() {
        // Every builder field is set so the round trip covers each of them.
        NotificationOptions options = new NotificationOptions.NotificationOptionsBuilder()
                .setPriority(2)
                .setSmallIcon(0x7f020001)
                .setColor(Color.RED)
                .setLight(Color.BLUE, 300, 700)
                .setSoundResource(context, 0x7f0b0002)
                .setVibratePattern(new long[]{0, 250, 250})
                .setForegroundEnabled(true)
                .setBadgeEnabled(false)
                .build();

        preferences.setDefaultOptions(options);
        NotificationOptions read = preferences.getDefaultOptions();

        // The read copy agrees with the original in both equals and hashCode.
        assertEquals(options, read);
        assertEquals(options.hashCode(), read.hashCode());
        assertArrayEquals(new long[]{0, 250, 250}, read.getVibratePattern());
        // The sound resource is stored as an android.resource URI made from the package name and
        // the resource id in decimal.
        assertEquals("android.resource://" + context.getPackageName() + "/" + 0x7f0b0002, read.getSound().toString());
        assertEquals(options, read.toBuilder().build());
    }

    @Test
    public void missingOrUnreadableOptionsReadAsNull() {
        assertNull(preferences.getDefaultOptions());

        preferences.setDefaultOptions(NotificationOptions.defaultOptions());
        preferences.setDefaultOptions(null);
        assertNull("null removes the stored options", preferences.getDefaultOptions());

        // Writes JSON straight into the preferences file under "default-options", with a
        // non-number in the vibrate pattern.
        context.getSharedPreferences("com.pridalio.Notification.Preferences", 0).edit()
                .putString("default-options", "{\"vibratePattern\":[0,\"x\"]}").commit();
        // The unreadable value reads as null rather than throwing.
        assertNull(preferences.getDefaultOptions());
    }

    @Test
    public void absentJsonKeysReadAsUnsetAndDefaultFlags() throws Exception {
        NotificationOptions read = new NotificationOptions(new JSONObject());

        // Absent int keys read as Integer.MIN_VALUE, the mark for unset; absent flags read as
        // vibration and badge on and foreground off.
        assertEquals(Integer.MIN_VALUE, read.getPriority());
        assertEquals(Integer.MIN_VALUE, read.getLightOnMs());
        assertTrue(read.isVibrationEnabled());
        assertTrue(read.isBadgeEnabled());
        assertFalse(read.isForegroundEnabled());
        assertNull(read.getSound());
        assertNull(read.getVibratePattern());
        // unlike a built default, whose priority is 1
        assertEquals(1, NotificationOptions.defaultOptions().getPriority());
    }
}
