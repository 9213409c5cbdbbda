package com.pridalio.android.gamebase.auth.appleid.activity

import com.pridalio.android.gamebase.auth.activity.MemberWebViewLoginActivity
import ui.progress.ImageProgress

/**
 * Web sign in activity for Apple ID.
 */
internal class AppleIdWebLoginActivity : MemberWebViewLoginActivity() {
    /**
     * Creates the progress item for this activity.
     */
    override fun createProgress(): ImageProgress {
        // Overrides only the progress item; the rest of the web login flow comes from
        // MemberWebViewLoginActivity.
        return ImageProgress("AppleIdWebLoginActivity")
    }
}
