/*
 * Maps a store code, compared without regard to case, to a fully qualified class name. It then
 * calls that class's static newService(IapServiceConfig) by reflection and returns the result cast
 * to the caller's IapClient type.
 */
package com.cynovio.android.iap;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.lang.reflect.InvocationTargetException;

import iap.core.IapClient;
import iap.core.IapServiceConfig;
import util.ReflectionUtils;

public class IapServices {
    private final static String NEW_SERVICE_METHOD = "newService";

    @SuppressWarnings("unchecked")
    @NonNull
    public static <T extends IapClient> T newService(@NonNull IapServiceConfig config) {
        String storeCode = config.getStoreCode();
        String className = null;

        // Matching ignores case, so "gg", "Gg" and "GG" all select the Google service.
        if ("GG".equalsIgnoreCase(storeCode)) {
            className = "com.cynovio.android.iap.google.GoogleIapService";
        } else if ("ONESTORE".equalsIgnoreCase(storeCode)) {
            className = "com.cynovio.android.iap.onestore.OneStoreIapService";
        } else if ("GALAXY".equalsIgnoreCase(storeCode)) {
            className = "com.cynovio.android.iap.galaxy.GalaxyIapService";
        } else if ("AMAZON".equalsIgnoreCase(storeCode)) {
            className = "com.cynovio.android.iap.amazon.AmazonIapService";
        } else if ("HUAWEI".equalsIgnoreCase(storeCode)) {
            className = "com.cynovio.android.iap.huawei.HuaweiIapService";
        } else if ("MYCARD".equalsIgnoreCase(storeCode)) {
            className = "com.cynovio.android.iap.mycard.MyCardIapService";
        }

        // An unknown code leaves className null, so reflection is skipped and the
        // IllegalArgumentException below is thrown.
        if (!TextUtils.isEmpty(className)) {
            try {
                // The cast is unchecked, so a T that does not fit the created object fails with
                // ClassCastException only at the caller's assignment.
                return (T) ReflectionUtils.invoke(ReflectionUtils.getMethod(className, NEW_SERVICE_METHOD, IapServiceConfig.class),
                        config);
            } catch (ClassNotFoundException e) {
                // Reflection failures are printed and then fall through to the
                // IllegalArgumentException, so a known code whose class or method cannot be
                // reached is also reported as unsupported.
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        throw new IllegalArgumentException("\"" + storeCode + "\" is not supported store code.");
    }

}
