/*
 * Immutable record of a push token as the server reports it: its identity, locale, three consent
 * flags, app version and four timestamps. The constructor takes the timestamps as strings and
 * parses them into Date through DateParser, so parse behaviour is fixed at construction time.
 */
package push.api.client;

import java.util.Date;

import util.DateParser;

public class TokenDetail {
	private final String uid;
	private final String deviceId;
	private final String token;
	private final String timezoneId;
	private final String language;
	private final String country;
	private final boolean notificationAgreement;
	private final boolean adAgreement;
	private final boolean nightAdAgreement;
	private final String appVersion;

	private final Date registeredAt;
	private final Date updatedAt;
	private final Date lastLoginAt;
	private final Date expiresAt;

	public TokenDetail(String uid, String deviceId, String token, String timezoneId, String language, String country, boolean notificationAgreement, boolean adAgreement, boolean nightAdAgreement, String appVersion, String registeredAt, String updatedAt, String lastLoginAt, String expiresAt) {
		this.uid = uid;
		this.deviceId = deviceId;
		this.token = token;
		this.timezoneId = timezoneId;
		this.language = language;
		this.country = country;
		this.notificationAgreement = notificationAgreement;
		this.adAgreement = adAgreement;
		this.nightAdAgreement = nightAdAgreement;
		this.appVersion = appVersion;
		// These three go through parseDate, so a null string gives a null Date without calling
		// DateParser.
		this.registeredAt = parseDate(registeredAt);
		this.updatedAt = parseDate(updatedAt);
		this.lastLoginAt = parseDate(lastLoginAt);
		// expiresAt skips the null guard and goes straight to DateParser.parse, so a null here
		// depends on how DateParser handles null.
		this.expiresAt = DateParser.parse(expiresAt);
	}

	/**
	 * Guards DateParser against null input by returning null directly.
	 */
	private Date parseDate(String value) {
		if (value != null) {
			return DateParser.parse(value);
		}
		return null;
	}

	/**
	 * Read by PushApiClient.toRegistrationParams as the expiry passed on to RegistrationParams.
	 */
	public Date getExpiresAt() { return expiresAt; }

	public String getTimezoneId() {
		return timezoneId;
	}

	public String getLanguage() {
		return language;
	}

	public String getUid() {
		return uid;
	}

	public String getCountry() {
		return country;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getToken() {
		return token;
	}

	public boolean isAdAgreement() {
		return adAgreement;
	}

	public boolean isNightAdAgreement() {
		return nightAdAgreement;
	}

	public boolean isNotificationAgreement() {
		return notificationAgreement;
	}
}
