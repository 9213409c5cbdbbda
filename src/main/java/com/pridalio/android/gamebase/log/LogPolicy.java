package com.pridalio.android.gamebase.log;

/**
 * The log policy that launching sets ("tcgbClient.forceRemoteSettings.log.policy"): debug logs
 * always on, always off, or as the SDK's own setting says.
 */
public enum LogPolicy {
    ON,
    OFF,
    SDK
}
