/*
 * Parses a BanInfo from JSON, shows the ban dialog on a live activity, and checks both the dialog
 * text and when the completion callback runs. The callback is a Kotlin function that returns Unit,
 * hence the explicit Unit.INSTANCE. It must run only after the positive button is clicked.
 */
package com.pridalio.android.gamebase.ban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.base.ValueObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicInteger;

/** A login that ends with a ban shows why, and the login's callback waits until the dialog closes. */
@RunWith(RobolectricTestRunner.class)
public class BanInfoHandlerTest {

    @Test
    public void theDialogTellsTheReasonAndTheSupportContactAndThenHandsOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only message and csUrl are asserted on; the other fields are parsed but not checked.
        BanInfo banInfo = ValueObject.fromJson("{\"userId\":\"GB000001\",\"banType\":\"TEMPORARY\","
                + "\"beginDate\":1797744888796,\"message\":\"banned by the game\",\"csUrl\":\"https://cs.example/\"}",
                BanInfo.class);
        AtomicInteger finished = new AtomicInteger();

        new BanInfoHandler().showDialog(activity, banInfo, () -> {
            finished.incrementAndGet();
            return kotlin.Unit.INSTANCE;
        });
        // Runs posted main-thread work so the dialog is showing before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message, message.contains("banned by the game") && message.contains("https://cs.example/"));
        // Still zero, because showing the dialog alone must not call back.
        assertEquals(0, finished.get());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's follow-up runs on the main looper, so the looper is drained again before
        // counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, finished.get());
    }
}
