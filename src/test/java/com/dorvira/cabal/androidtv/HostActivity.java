package com.dorvira.cabal.androidtv;

import android.app.Activity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's Activity (a Robolectric shadow, registered in robolectric.properties): when an
 * activity finishes, the host is told, so it can hand the result back to the activity that
 * started it and destroy it, as the system does (AppHost.finished).
 */
@Implements(Activity.class)
public class HostActivity extends ShadowActivity {
    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected void finish() {
        super.finish();
        AppHost.finished(activity);
    }
}
