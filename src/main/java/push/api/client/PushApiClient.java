/*
 * Runs push-token query, registration and unregistration off the caller's thread. Each public
 * method hands a task to the client's push-api executor. That task builds a PushApi through
 * PushApiFactory, calls it, and reports to the ApiCallback on the executor's thread. Query and
 * registration results are converted to RegistrationParams, while unregistration reports the token
 * string. A PushApiException is logged through LogReporter and passed on as a CynoVioPushException
 * with the same code and message.
 */
package push.api.client;

import core.RegistrationParams;
import core.NotificationSettings;

import android.content.Context;

import app.push.executor.NamedExecutorBuilder;

import com.cynovio.android.push.CynoVioPushException;
import com.cynovio.android.push.api.PushApiException;

import config.ClientConfig;
import config.NhnCloudInitializer;

import logging.LogReporter;

import push.api.token.PushApi;
import push.api.token.PushApiFactory;

import java.util.concurrent.Executor;

public class PushApiClient {
	private final Context context;
	private final String appKey;
	private final ClientConfig config;
	private final Executor executor;

	public PushApiClient(Context context, String appKey, ClientConfig config) {
		this.context = context;
		this.appKey = appKey;
		this.config = config;
		this.executor = new NamedExecutorBuilder("push-api").build();
	}

	/**
	 * Copies ten TokenDetail fields into RegistrationParams in constructor order; the app version
	 * and the registered, updated and last-login dates are not carried over.
	 */
	static RegistrationParams toRegistrationParams(TokenDetail detail) {
		return new RegistrationParams(
				detail.getUid(),
				detail.getDeviceId(),
				detail.getToken(),
				detail.getTimezoneId(),
				detail.getLanguage(),
				detail.getCountry(),
				detail.isNotificationAgreement(),
				detail.isAdAgreement(),
				detail.isNightAdAgreement(),
				detail.getExpiresAt());
	}

	/**
	 * Returns the Notification Hub implementation only when the second argument equals
	 * NOTIFICATION_HUB; any other value, including null, gives the Device API implementation.
	 */
	private static PushApi createApi(String appKey, String projectId, ClientConfig config) {
		if ("NOTIFICATION_HUB".equals(projectId)) {
			return PushApiFactory.createNotificationHubApi(appKey, config);
		} else {
			return PushApiFactory.createDeviceApi(appKey, config);
		}
	}

	/**
	 * The user id is read from NhnCloudInitializer when the report is made, not taken from the request.
	 */
	private void logError(String operation, String pushType, String token, String contactId, String data, String apiRequestId, String message, Throwable t) {
		LogReporter.logRequestEvent(context, operation, message, pushType, NhnCloudInitializer.getInstance().getUserId(), token, contactId, data, apiRequestId, t);
	}

	/**
	 * The push type and user id come from info, and the user id is passed to queryToken as its
	 * userId argument.
	 */
	private void doQueryToken(String projectId, TokenInfo info, ApiCallback callback) {
		PushApi api = createApi(projectId, appKey, config);
		String projId = info.getPushType();
		String contactId = info.getUserId();
		String token = info.getToken();
		try {
			TokenDetail detail = api.queryToken(projId, contactId, token);
			callback.onSuccess(toRegistrationParams(detail));
		} catch (PushApiException e) {
			// The log records the push type, the token and the TokenInfo as indented JSON; contact
			// id and API request id are left null.
			logError("QUERY", projId, token, null, info.toString(), null, "Failed to query token info: " + e.getMessage(), e);
			callback.onFailure(new CynoVioPushException(e.getCode(), e.getMessage(), e));
		}
	}

	/**
	 * NotificationSettings must be non-null: its getters run before the try block, so a
	 * NullPointerException would end the task without reaching the callback.
	 */
	private void doRegisterToken(String projectId, TokenRegistration param, ApiCallback callback) {
		PushApi api = createApi(projectId, appKey, config);
		String projId = param.getPushType();
		String token = param.getToken();
		String oldToken = param.getOldToken();
		String contactId = param.getUid();
		NotificationSettings settings = param.getNotificationSettings();
		boolean notification = settings.isNotificationAgreement();
		boolean ad = settings.isAdAgreement();
		boolean adNight = settings.isNightAdAgreement();
		String timezone = param.getTimezoneId();
		String country = param.getCountry();
		String language = param.getLanguage();
		String deviceId = param.getDeviceId();
		try {
			TokenDetail detail = api.registerToken(projId, token, oldToken, contactId, notification, ad, adNight, timezone, country, language, deviceId);
			// Both PushApi implementations return the stored detail here, so the callback gets
			// what the server holds rather than the request values.
			callback.onSuccess(toRegistrationParams(detail));
		} catch (PushApiException e) {
			logError("REGISTER", projId, token, null, param.toString(), null, "Failed to register token: " + e.getMessage(), e);
			callback.onFailure(new CynoVioPushException(e.getCode(), e.getMessage(), e));
		}
	}

	private void doUnregisterToken(String projectId, TokenUnregistration param, ApiCallback callback) {
		PushApi api = createApi(projectId, appKey, config);
		String projType = param.getPushType();
		String token = param.getToken();
		try {
			api.unregister(projType, token);
			// Success passes the unregistered token string itself, so callers must expect a
			// different result type for each operation.
			callback.onSuccess(token);
		} catch (PushApiException e) {
			logError("UNREGISTER", param.getPushType(), param.getToken(), null, param.toString(), null, "Failed to unregister token: " + e.getMessage(), e);
			callback.onFailure(new CynoVioPushException(e.getCode(), e.getMessage(), e));
		}
	}

	/**
	 * Returns at once; the anonymous Runnable captures the arguments, and the callback fires later
	 * on the executor thread.
	 */
	public void queryToken(String projectId, TokenInfo info, ApiCallback callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				doQueryToken(projectId, info, callback);
			}
		});
	}

	public void registerToken(String projectId, TokenRegistration param, ApiCallback callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				doRegisterToken(projectId, param, callback);
			}
		});
	}

	public void unregisterToken(String projectId, TokenUnregistration param, ApiCallback callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				doUnregisterToken(projectId, param, callback);
			}
		});
	}
}
