/*
 * Immutable value object carrying one token registration as the push server reported it. The three
 * agreement flags are folded into a NotificationSettings, and the other values are kept as passed.
 */
package core;

import java.util.Date;

/**
 * A token as the push server holds it: push type, token, user id, country, language, time zone,
 * the agreements and when it was activated.
 */
public class RegistrationParams {
    private final String pushType;
    private final String token;
    private final String userId;
    private final String country;
    private final String language;
    private final String timezoneId;
    private final NotificationSettings notificationSettings;
    private final Date activatedDateTime;

    /**
     * Arguments are not checked: any of the strings or the date may be null and the getters then
     * return null.
     */
    public RegistrationParams(String pushType, String token, String userId, String country, String language,
                              String timezoneId, boolean notificationAgreement, boolean adAgreement,
                              boolean nightAdAgreement, Date activatedDateTime) {
        this.pushType = pushType;
        this.token = token;
        this.userId = userId;
        this.country = country;
        this.language = language;
        this.timezoneId = timezoneId;
        // Lets callers read the agreements as the same NotificationSettings type that the register
        // call takes.
        this.notificationSettings = new NotificationSettings(notificationAgreement, adAgreement, nightAdAgreement);
        this.activatedDateTime = activatedDateTime;
    }

    public String getPushType() {
        return pushType;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getCountry() {
        return country;
    }

    public String getLanguage() {
        return language;
    }

    public String getTimezoneId() {
        return timezoneId;
    }

    public NotificationSettings getNotificationSettings() {
        return notificationSettings;
    }

    /**
     * Returns the Date object passed in, not a copy, so later changes to it are visible here.
     */
    public Date getActivatedDateTime() {
        return activatedDateTime;
    }

    @Override
    public String toString() {
        // The agreements appear through NotificationSettings.toString, for example
        // notification=true, ad=false, nightAd=false.
        return "RegistrationParams{pushType='" + pushType + "', token='" + token + "', userId='" + userId
                + "', country='" + country + "', language='" + language + "', timezoneId='" + timezoneId
                + "', " + notificationSettings + ", activatedDateTime=" + activatedDateTime + '}';
    }
}
