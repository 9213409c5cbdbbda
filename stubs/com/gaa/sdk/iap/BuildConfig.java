// Stand-in for the ONE store IAP SDK's BuildConfig (com.gaa.sdk.iap.BuildConfig). Its one reader
// looks up VERSION_NAME by reflection to see which SDK line is bundled; the code is written
// against the 21.x line, which this stand-in stands for.
package com.gaa.sdk.iap;

public final class BuildConfig {
    public static final String VERSION_NAME = "21.00.00";

    private BuildConfig() {
    }
}
