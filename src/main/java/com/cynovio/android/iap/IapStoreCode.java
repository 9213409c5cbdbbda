package com.cynovio.android.iap;

/**
 * Store codes that the IAP SDK knows (see IapServices.newService); read as a list of this
 * class's String constants.
 */
public final class IapStoreCode {
    public static final String GOOGLE_PLAY = "GG";
    public static final String ONE_STORE = "ONESTORE";
    public static final String GALAXY_STORE = "GALAXY";
    public static final String AMAZON = "AMAZON";
    public static final String HUAWEI = "HUAWEI";
    public static final String MY_CARD = "MYCARD";

    private IapStoreCode() {}
}
