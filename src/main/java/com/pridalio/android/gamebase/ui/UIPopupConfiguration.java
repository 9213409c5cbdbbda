package com.pridalio.android.gamebase.ui;

/**
 * Which SDK popups may be shown: popups as a whole, the launching status popup and the ban popup.
 * Set through GamebaseConfiguration.Builder; all start off.
 */
public class UIPopupConfiguration {
    public boolean enablePopup;
    public boolean enableLaunchingStatusPopup;
    public boolean enableBanPopup;
}
