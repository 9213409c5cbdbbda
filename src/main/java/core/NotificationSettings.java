/*
 * Immutable set of three consent flags. It is made directly, through createDefault, or through a
 * Builder that fixes the notification agreement first and leaves both advertising flags false
 * until they are set.
 */
package core;

/**
 * What the user agreed to receive: notifications at all, advertising notifications, and
 * advertising notifications at night.
 */
public class NotificationSettings {
    private final boolean notificationAgreement;
    private final boolean adAgreement;
    private final boolean nightAdAgreement;

    /**
     * The three flags are stored as given and no relation between them is checked, so nightAd can
     * be true while ad is false.
     */
    public NotificationSettings(boolean notificationAgreement, boolean adAgreement, boolean nightAdAgreement) {
        this.notificationAgreement = notificationAgreement;
        this.adAgreement = adAgreement;
        this.nightAdAgreement = nightAdAgreement;
    }

    /**
     * Notifications on, advertising off.
     */
    public static NotificationSettings createDefault() {
        return new NotificationSettings(true, false, false);
    }

    public static Builder newBuilder(boolean notificationAgreement) {
        return new Builder(notificationAgreement);
    }

    public boolean isNotificationAgreement() {
        return notificationAgreement;
    }

    public boolean isAdAgreement() {
        return adAgreement;
    }

    public boolean isNightAdAgreement() {
        return nightAdAgreement;
    }

    @Override
    public String toString() {
        return "NotificationSettings{notification=" + notificationAgreement + ", ad=" + adAgreement
                + ", nightAd=" + nightAdAgreement + '}';
    }

    public static class Builder {
        private final boolean notificationAgreement;
        private boolean adAgreement;
        private boolean nightAdAgreement;

        /**
         * Package-private, so outside code gets a builder only through newBuilder, which requires
         * the notification agreement up front.
         */
        Builder(boolean notificationAgreement) {
            this.notificationAgreement = notificationAgreement;
        }

        public Builder setAdAgreement(boolean adAgreement) {
            this.adAgreement = adAgreement;
            return this;
        }

        /**
         * Sets the night advertising flag, even though the setter's name differs from the field's.
         */
        public Builder setAdAgreementNight(boolean nightAdAgreement) {
            this.nightAdAgreement = nightAdAgreement;
            return this;
        }

        /**
         * Each call makes a new object from the current values, so one builder can produce several
         * settings.
         */
        public NotificationSettings build() {
            return new NotificationSettings(notificationAgreement, adAgreement, nightAdAgreement);
        }
    }
}
