/*
 * Full-screen host for the ban alert that HeartbeatObservableActionHandler starts. It reads the
 * title, message, button text and stamp from the launching Intent and shows a dialog that only its
 * button can close. When the activity is destroyed, it hands the stamp back so that the pending
 * heartbeat callback for that stamp fires.
 */
package com.pridalio.android.gamebase.observer.heartbeat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

import com.pridalio.android.gamebase.base.log.Logger;

public class HeartbeatAlertActivity extends ComponentActivity {

    private AlertDialog dialog;
    private String stamp;

    private void notifyCallback() {
        // getInstance stays null until a HeartbeatObservableActionHandler has been constructed,
        // and in that case nothing is reported.
        if (HeartbeatObservableActionHandler.getInstance() != null) {
            HeartbeatObservableActionHandler.getInstance().onResult(stamp);
        }
    }

    private void onPositiveClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Finishing leads to onDestroy, which is where the stamp is reported.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        String title = i.getStringExtra("alertTitle");
        String message = i.getStringExtra("alertMessage");
        String buttonText = i.getStringExtra("alertButtonText");
        stamp = i.getStringExtra("stamp");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Because the dialog is not cancelable, outside taps and back presses on the dialog itself
        // do not close it.
        builder.setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(buttonText, this::onPositiveClick);
        dialog = builder.create();
        dialog.show();

        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            // back button 으로 alert 를 닫지 못하도록 무시한다.
            @Override
            public void handleOnBackPressed() {}
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    protected void onDestroy() {
        Logger.d("HeartbeatAlertActivity", "Heartbeat Alert Activity is destroyed.");

        if (dialog != null) {
            dialog.dismiss();
        }

        // Reporting here instead of in the click handler means the stamp is also returned when the
        // activity is destroyed in some other way.
        notifyCallback();

        super.onDestroy();
    }

}
