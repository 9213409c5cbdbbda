package com.dorvira.cabal.androidtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;
import android.widget.TextView;
import com.dorvira.cabal.standins.GatewayServer;
import com.dorvira.cabal.standins.StandIns;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The launching status that the gateway answers decides CabalActivity's launch: 300 shows the
 * update popup, 303 the maintenance popup with its countdown.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchingStatusTest {
    private StandIns standIns;

    /**
     * For example, launchWith(303, 90) asks for maintenance status with 90 minutes to go.
     */
    private CabalActivity launchWith(int status, int maintenanceMinutes) throws Exception {
        // Set only around startStandIns and cleared in finally, even if it throws, so the status
        // does not carry over into another test.
        System.setProperty(GatewayServer.STATUS_SETTING, String.valueOf(status));
        System.setProperty(GatewayServer.MAINTENANCE_SETTING, String.valueOf(maintenanceMinutes));
        try {
            standIns = AppHost.startStandIns();
        } finally {
            System.clearProperty(GatewayServer.STATUS_SETTING);
            System.clearProperty(GatewayServer.MAINTENANCE_SETTING);
        }
        return AppHost.launch();
    }

    @After
    public void stop() {
        standIns.close();
    }

    /** The popup that the launching callback shows, once it is shown. */
    private static PopupWindow awaitPopup() {
        // Polls until a popup exists, then reads it again because the lambda cannot hand it back.
        AppHost.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup must still be up, not just created.
        assertTrue(popup.isShowing());
        return popup;
    }

    private static String text(PopupWindow popup, int id) {
        // Assumes the id names a TextView inside the popup's content.
        return ((TextView) popup.getContentView().findViewById(id)).getText().toString();
    }

    @Test
    public void updateRequiredShowsTheUpdatePopup() throws Exception {
        CabalActivity activity = launchWith(300, 0);
        PopupWindow popup = awaitPopup();
        assertEquals(activity.getString(R.string.txt_update_title), text(popup, R.id.txt_update_title));
        assertEquals(activity.getString(R.string.txt_update_content), text(popup, R.id.txt_update_content));
    }

    @Test
    public void maintenanceShowsTheTimeLeftUntilItsEnd() throws Exception {
        CabalActivity activity = launchWith(303, 90);
        PopupWindow popup = awaitPopup();
        assertEquals(activity.getString(R.string.txt_maintenance_title), text(popup, R.id.txt_maintenance_title));
        // An hour and a half ahead reads in hours and minutes, with no seconds.
        assertTrue(text(popup, R.id.txt_maintenance_time).matches("1시간 (29|30)분 남았습니다\\."));
        // The maintenance popup's restart button carries the reconnect text.
        assertEquals(activity.getString(R.string.txt_server_full_reconnect),
                text(popup, R.id.btn_maintenance_restart));
    }
}
