package com.cynovio.android.logger.api;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import app.logger.ApiVersion;
import app.logger.LogWrapper;
import internal.SettingsUrls;
import config.ClientConfig;
import util.Preconditions;
import org.json.JSONException;
import http.HttpClient;

/**
 * API to get the logger settings.
 *
 * This API must be called in the worker thread.
 */
public abstract class SettingsApi {

    private static final String TAG = "SettingsApi";

    private static SettingsResponse executeRequest(SettingsRequest request) throws IOException {
        // The cast matches the response class passed to execute.
        return (SettingsResponse) HttpClient.execute(request, SettingsResponse.class);
    }

    /**
     * Get the api-version, the target urls, and the logger filter settings that are stored on the server.
     *
     * @param apiVersion the api-version
     * @param config     the configuration of app
     * @param appKey     the logger app key
     * @return the response to the API
     * @throws SettingsException an exception when network request is failed
     */
    public static SettingsResult getSettings(ApiVersion apiVersion, ClientConfig config, String appKey) throws SettingsException {
        try {
            // A URL that cannot be built is reported as a SettingsException, not a
            // MalformedURLException.
            URL url = SettingsUrls.buildUrl(apiVersion, config, appKey);
            // The worker-thread check happens inside requestSettings, after the URL is built.
            return requestSettings(url);
        } catch (MalformedURLException e) {
            throw new SettingsException(e.toString(), e);
        }
    }

    /**
     * Get the logger settings from the settings server. This method must be called in a worker thread.
     *
     * @param url the url of settings server
     * @return logger settings
     * @throws SettingsException an exception when network request is failed
     */
    public static SettingsResult requestSettings(URL url) throws SettingsException {
        // Checked before any request is built, so calling from the wrong thread fails without
        // network access.
        Preconditions.checkWorkerThread(SettingsApi.class.getCanonicalName() + "#call() method should be called from the worker thread");
        try {
            SettingsRequest apiRequest = new SettingsRequest(url);
            LogWrapper.log(TAG, "Settings request: " + apiRequest);

            SettingsResponse apiResponse = executeRequest(apiRequest);
            LogWrapper.log(TAG, "Settings response: " + apiResponse);

            if (!apiResponse.isSuccessful()) {
                // For example, "Forbidden (403)".
                String message = String.format(Locale.getDefault(), "%s (%d)", apiResponse.getMessage(), apiResponse.getStatusCode());
                throw new SettingsException(message);
            }
            // Only the wrapper is built here. Missing fields surface later, when the
            // SettingsResult getters are called.
            return apiResponse.toSettingsResult();
        } catch (IOException | JSONException e) {
            // Both are wrapped with e.toString(), so the message includes the exception class
            // name.
            throw new SettingsException(e.toString(), e);
        }
    }
}
