/*
 * Registration request built through the nested Builder: builder(token) fixes the token, setters
 * fill the other fields, and build copies each builder field into the private constructor. Once
 * built, the instance exposes only getters. PushApiClient unpacks these getters into the flat
 * argument list of PushApi.registerToken and logs toString on failure.
 */
package push.api.client;

import core.NotificationSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenRegistration {

	/**
	 * Previous token being replaced; null means a fresh registration. Notification Hub tries an
	 * update only when this is set and differs from token, ignoring case.
	 */
	private String oldToken;

	private String token;

	/**
	 * Must be non-null: both toString and PushApiClient read its three agreement flags without a
	 * check.
	 */
	private NotificationSettings notificationSettings;

	private String pushType;

	private String timezoneId;

	private String uid;

	private String country;

	private String language;

	private String deviceId;

	public static Builder builder(String token) {
		return new Builder(token);
	}

	public NotificationSettings getNotificationSettings() {
		return notificationSettings;
	}

	public String getCountry() {
		return country;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getLanguage() {
		return language;
	}

	public String getOldToken() {
		return oldToken;
	}

	public String getPushType() {
		return pushType;
	}

	public String getTimezoneId() {
		return timezoneId;
	}

	public String getToken() {
		return token;
	}

	public String getUid() {
		return uid;
	}

	/**
	 * A null notificationSettings throws NullPointerException here, which the JSONException catch
	 * does not handle.
	 */
	@Override
	public String toString() {
		try {
			JSONObject json = new JSONObject()
					.put("token", token)
					.put("isNotificationAgreement", notificationSettings.isNotificationAgreement())
					.put("isAdAgreement", notificationSettings.isAdAgreement())
					.put("isNightAdAgreement", notificationSettings.isNightAdAgreement())
					.put("pushType", pushType)
					.put("timezoneId", timezoneId)
					.put("uid", uid)
					.put("country", country)
					.put("language", language)
					.put("deviceId", deviceId);
			// oldToken appears in the log output only when one was supplied.
			if (oldToken != null) {
				json.put("oldToken", oldToken);
			}
			return json.toString(2);
		} catch (JSONException e) {
			return super.toString();
		}
	}

	/**
	 * Private, so Builder.build is the only way to create an instance.
	 */
	private TokenRegistration(TokenRegistration.Builder builder) {
		this.oldToken = builder.oldToken;
		this.token = builder.token;
		this.notificationSettings = builder.notificationSettings;
		this.pushType = builder.pushType;
		this.timezoneId = builder.timezoneId;
		this.uid = builder.uid;
		this.country = builder.country;
		this.language = builder.language;
		this.deviceId = builder.deviceId;
	}

	/**
	 * Each setter returns the same builder for chaining; any field left unset stays null in the
	 * built object.
	 */
	public static class Builder {
		private String oldToken;
		private String token;
		private NotificationSettings notificationSettings;
		private String pushType;
		private String timezoneId;
		private String uid;
		private String country;
		private String language;
		private String deviceId;

		public TokenRegistration.Builder setNotificationSettings(NotificationSettings notificationSettings) {
			this.notificationSettings = notificationSettings;
			return this;
		}

		public TokenRegistration.Builder setCountry(String country) {
			this.country = country;
			return this;
		}

		/**
		 * Does no validation; each call creates a new instance from the builder's current values.
		 */
		public TokenRegistration build() {
			return new TokenRegistration(this);
		}

		public TokenRegistration.Builder setDeviceId(String deviceId) {
			this.deviceId = deviceId;
			return this;
		}

		public TokenRegistration.Builder setLanguage(String language) {
			this.language = language;
			return this;
		}

		public TokenRegistration.Builder setOldToken(String oldToken) {
			this.oldToken = oldToken;
			return this;
		}

		public TokenRegistration.Builder setPushType(String pushType) {
			this.pushType = pushType;
			return this;
		}

		public TokenRegistration.Builder setTimezoneId(String timezoneId) {
			this.timezoneId = timezoneId;
			return this;
		}

		public TokenRegistration.Builder setUid(String uid) {
			this.uid = uid;
			return this;
		}

		/**
		 * Private, so the outer builder(token) method is the only entry point and the token is
		 * always supplied first.
		 */
		private Builder(String token) {
			this.token = token;
		}
	}
}
