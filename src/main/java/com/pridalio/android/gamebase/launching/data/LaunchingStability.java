package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The internal report settings of one zone from the launching answer ("tcgbClient.stability"),
 * also read from defaultstability.txt and the stored report configuration.
 *
 * JSON: {"useFlag", "useFlagSpecificUser", "logLevel", "appKey", "appKeyVersion"}
 */
public class LaunchingStability extends ValueObject {
    private boolean useFlag;
    private boolean useFlagSpecificUser;
    private String logLevel;
    private String appKey;
    private long appKeyVersion;

    public boolean isUseFlag() {
        return useFlag;
    }

    public boolean isUseFlagSpecificUser() {
        return useFlagSpecificUser;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public String getAppKey() {
        return appKey;
    }

    public long getAppKeyVersion() {
        return appKeyVersion;
    }
}
