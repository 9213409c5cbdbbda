package com.dorvira.cabal.androidtv;

import android.app.Activity;
import android.os.Build;

/**
 * Holds the platform version that the game activity checks before it sets immersive mode.
 */
public class CabalLauncherActivity extends Activity {
    public static int sdkVersion = Build.VERSION.SDK_INT;
}
