package com.cynovio.android.logger.api;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.logger.LogLevel;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result information about the logger settings.
 */
public class SettingsResult {

    private final JSONObject json;

    SettingsResult(String json) throws JSONException {
        // Only the top level is parsed here. Each getter reads its own part on demand, so a
        // missing part throws only when that getter is called.
        this.json = new JSONObject(json);
    }

    private static JSONObject getFilter(JSONObject result, String name) throws JSONException {
        // Filters are read from result.filter.<name>. A missing filter object or name throws.
        return result.getJSONObject("filter").getJSONObject(name);
    }

    /**
     * Log-type switches live directly under result, not under filter. For example,
     * {"result":{"crash":{"enable":true}}}.
     */
    private boolean isFilterEnabled(String filterName) throws JSONException {
        // <result><filterName>
        return isEnabledFlag(getResult().getJSONObject(filterName));
    }

    /**
     * Shared by type switches and FilterBase.isEnabled. A missing "enable" throws rather than
     * defaulting to false.
     */
    private static boolean isEnabledFlag(JSONObject json) throws JSONException {
        // {"enable": enabledFlag}
        return json.getBoolean("enable");
    }

    private JSONObject getNetworkInsights() throws JSONException {
        return getResult().getJSONObject("networkinsights");
    }

    private JSONObject getResult() throws JSONException {
        return json.getJSONObject("result");
    }

    /**
     * Returns api-version.
     *
     * @return api-version
     * @throws JSONException the exception occurs when there is an error in the result parsing.
     */
    public String getApiVersion() throws JSONException {
        // A missing api-version gives an empty string. A missing result object still throws.
        return getResult().optString("api-version");
    }

    /**
     * Returns duplicate log filter.
     *
     * @return duplicate log filter
     * @throws JSONException the exception occurs when there is an error in the result parsing.
     */
    public LogDuplicateFilter getDuplicateFilter() throws JSONException {
        JSONObject filterJson = getFilter(getResult(), "logDuplicateFilter");
        return new LogDuplicateFilter(filterJson);
    }

    /**
     * Returns log level filter.
     *
     * @return log level filter
     * @throws JSONException the exception occurs when there is an error in the result parsing.
     */
    public LogLevelFilter getLogLevelFilter() throws JSONException {
        JSONObject filterJson = getFilter(getResult(), "logLevelFilter");
        return new LogLevelFilter(filterJson);
    }

    /**
     * Returns log type filter.
     *
     * @return log type filter
     * @throws JSONException the exception occurs when there is an error in the result parsing.
     */
    public LogTypeFilter getLogTypeFilter() throws JSONException {
        JSONObject filterJson = getFilter(getResult(), "logTypeFilter");
        return new LogTypeFilter(filterJson);
    }

    /**
     * Returns urls list of log type of networkinsights.
     *
     * @return urls list of log type of networkinsights.
     * @throws JSONException the exception occurs when there is an error in the result parsing.
     */
    public List<String> getUrls() throws JSONException {
        // The networkinsights object is required, but its urls array is optional. A missing array
        // gives an empty list.
        JSONArray jsonArray = getNetworkInsights().optJSONArray("urls");
        String url;
        List<String> urls = new ArrayList<>();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                url = jsonArray.optString(i);
                // Empty entries are skipped, so the list holds only non-empty strings.
                if (!TextUtils.isEmpty(url)) {
                    urls.add(url);
                }
            }
        }

        return urls;
    }

    /**
     * Returns whether log type of crash is enabled.
     *
     * @return whether log type of crash is enabled
     * @throws JSONException the exception occurs when there is an error in the result parsing.
     */
    public boolean isCrashEnabled() throws JSONException {
        // Switch names read from result: "crash", "networkinsights", "log" and "session".
        return isFilterEnabled("crash");
    }

    /**
     * Returns whether log type of networkinsights is enabled.
     *
     * @return whether log type of networkinsights is enabled
     * @throws JSONException the exception occurs when there is an error in the result parsing.
     */
    public boolean isNetworkInsightsEnabled() throws JSONException {
        return isFilterEnabled("networkinsights");
    }

    /**
     * Returns whether log type of log is enabled.
     *
     * @return whether log type of log is enabled
     * @throws JSONException the exception occurs when there is an error in the result parsing.
     */
    public boolean isLogEnabled() throws JSONException {
        return isFilterEnabled("log");
    }

    /**
     * Returns whether log type of session is enabled.
     *
     * @return whether log type of session is enabled
     * @throws JSONException the exception occurs when there is an error in the result parsing.
     */
    public boolean isSessionEnabled() throws JSONException {
        return isFilterEnabled("session");
    }

    /**
     * Deals with duplicate log filter information.
     */
    public static class LogDuplicateFilter extends FilterBase {
        LogDuplicateFilter(JSONObject json) {
            super(json);
        }

        /**
         * Returns the deletion interval of the duplicate logs.
         * @return the deletion interval of the duplicate logs
         * @throws JSONException the exception occurs when there is an error in the result parsing.
         */
        public long getExpiredTime() throws JSONException {
            // Read as a long. A missing or non-numeric value throws.
            return getJson().getLong("expiredTime");
        }
    }

    /**
     * Deals with the log level filter information.
     */
    public static class LogLevelFilter extends FilterBase {
        LogLevelFilter(JSONObject json) {
            super(json);
        }

        /**
         * Returns log level.
         * @return log level
         * @throws JSONException the exception occurs when there is an error in the result parsing.
         */
        public LogLevel getLogLevel() throws JSONException {
            // A missing logLevel key throws. DEBUG is passed to findOrDefault as the fallback
            // level.
            return LogLevel.findOrDefault(getJson().getString("logLevel"), LogLevel.DEBUG);
        }
    }

    /**
     * Deals with the log type filter information.
     */
    public static class LogTypeFilter extends FilterBase {
        LogTypeFilter(JSONObject json) {
            super(json);
        }

        /**
         * Returns log types.
         * @return log types
         * @throws JSONException the exception occurs when there is an error in the result parsing.
         */
        public List<String> getLogTypes() throws JSONException {
            // The logType array is required and empty entries are dropped. An empty array gives an
            // empty list.
            JSONArray logTypes = getJson().getJSONArray("logType");
            List<String> list = new ArrayList<>();
            String logType;

            for (int i = 0; i < logTypes.length(); i++) {
                logType = logTypes.optString(i);
                if (!TextUtils.isEmpty(logType)) {
                    list.add(logType);
                }
            }
            return list;
        }
    }

    /**
     * Shared holder for one filter's JSON. Subclasses add filter-specific getters.
     */
    public abstract static class FilterBase {
        private final JSONObject json;

        FilterBase(JSONObject json) {
            this.json = json;
        }

        JSONObject getJson() {
            return json;
        }

        /**
         * Reads "enable" from this filter's own object, by the same rule as the log-type switches.
         */
        public boolean isEnabled() throws JSONException {
            return isEnabledFlag(json);
        }
    }
}
