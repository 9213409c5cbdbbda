// Stand-in for Play Billing's DeveloperBillingOptionParams: the developer's own billing offered in
// a purchase flow (billing program, link, launch mode).
package com.android.billingclient.api;

import android.net.Uri;

public final class DeveloperBillingOptionParams {
    final int billingProgram;
    final Uri linkUri;
    final int launchMode;

    private DeveloperBillingOptionParams(int billingProgram, Uri linkUri, int launchMode) {
        this.billingProgram = billingProgram;
        this.linkUri = linkUri;
        this.launchMode = launchMode;
    }

    /** A new builder. */
    public static Builder d() {
        return new Builder();
    }

    public static final class Builder {
        private int billingProgram;
        private Uri linkUri;
        private int launchMode;

        private Builder() {
        }

        /** Builds the params. */
        public DeveloperBillingOptionParams a() {
            return new DeveloperBillingOptionParams(billingProgram, linkUri, launchMode);
        }

        /** Sets the billing program. */
        public Builder b(int billingProgram) {
            this.billingProgram = billingProgram;
            return this;
        }

        /** Sets the launch mode. */
        public Builder c(int launchMode) {
            this.launchMode = launchMode;
            return this;
        }

        /** Sets the link. */
        public Builder d(Uri linkUri) {
            this.linkUri = linkUri;
            return this;
        }
    }
}
