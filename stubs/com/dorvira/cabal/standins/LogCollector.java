// Stand-in for the log collector: the log upload API (<base>/v2/log, com.cynovio.android.logger.api
// LoggingClient) and the logger settings API (<base>/v2/appkeys/<app key>/logsconf, SettingsApi).
// Plain: it keeps every log it receives, answers each log by its transactionID, and serves the
// logger settings from a small configuration that tests may change.
package com.dorvira.cabal.standins;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class LogCollector {
    public static final String URL_PROPERTY = "gamebase.logger.url";
    public static final String SETTINGS_PROPERTY = "gamebase.logger.settings.url";

    private final MockWebServer server = new MockWebServer();
    private final List<JSONObject> logs = new ArrayList<>();
    private final List<String> settingsAppKeys = new ArrayList<>();
    private final List<String> lines = new ArrayList<>();
    private boolean logEnabled = true;
    private boolean sessionEnabled = true;
    private boolean crashEnabled = true;
    private boolean networkInsightsEnabled = false;
    private String filterLogLevel = null;
    private List<String> filterLogTypes = null;
    private long duplicateExpiredTime = 0;
    private String previousUrl;
    private String previousSettingsUrl;

    public LogCollector() {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
    }

    public void start() throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        previousUrl = System.getProperty(URL_PROPERTY);
        previousSettingsUrl = System.getProperty(SETTINGS_PROPERTY);
        System.setProperty(URL_PROPERTY, getBaseUrl());
        System.setProperty(SETTINGS_PROPERTY, getBaseUrl());
    }

    public void close() {
        StandIns.restoreProperty(URL_PROPERTY, previousUrl);
        StandIns.restoreProperty(SETTINGS_PROPERTY, previousSettingsUrl);
        try {
            server.shutdown();
        } catch (IOException ignored) {
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getPort();
    }

    /** Every log received, in order, as sent. */
    public synchronized List<JSONObject> getLogs() {
        return new ArrayList<>(logs);
    }

    /** App keys whose settings were asked for, in order. */
    public synchronized List<String> getSettingsRequests() {
        return new ArrayList<>(settingsAppKeys);
    }

    /** Switches the settings answer gives for the log, session, crash and network insights logs. */
    public synchronized void setEnabled(boolean log, boolean session, boolean crash, boolean networkInsights) {
        logEnabled = log;
        sessionEnabled = session;
        crashEnabled = crash;
        networkInsightsEnabled = networkInsights;
    }

    /** A level filter for the settings answer (e.g. "WARN"); null turns it off. */
    public synchronized void setLogLevelFilter(String level) {
        filterLogLevel = level;
    }

    /** A log type filter for the settings answer; null turns it off. */
    public synchronized void setLogTypeFilter(String... logTypes) {
        filterLogTypes = logTypes == null ? null : Arrays.asList(logTypes);
    }

    /** A duplicate filter for the settings answer (expiry in ms); 0 turns it off. */
    public synchronized void setDuplicateFilter(long expiredTime) {
        duplicateExpiredTime = expiredTime;
    }

    public int getRequestCount() {
        return server.getRequestCount();
    }

    public synchronized String describe() {
        StringBuilder text = new StringBuilder("LogCollector " + getBaseUrl() + ": " + logs.size()
                + " log(s), settings asked " + settingsAppKeys.size() + " time(s)");
        for (String line : lines) {
            text.append('\n').append("  ").append(line);
        }
        return text.toString();
    }

    private synchronized MockResponse answer(RecordedRequest request) {
        List<String> s = request.getRequestUrl() == null ? new ArrayList<>() : request.getRequestUrl().pathSegments();
        String body = request.getBody().readUtf8();
        int status = 200;
        String reply;
        try {
            if ("POST".equals(request.getMethod()) && s.size() == 2 && "log".equals(s.get(1))) {
                reply = collect(body).toString();
            } else if ("GET".equals(request.getMethod()) && s.size() == 4 && "appkeys".equals(s.get(1))
                    && "logsconf".equals(s.get(3))) {
                settingsAppKeys.add(s.get(2));
                reply = settings(s.get(0)).toString();
            } else {
                status = 404;
                reply = "{}";
            }
        } catch (JSONException e) {
            status = 400;
            reply = "{}";
        }
        lines.add(request.getMethod() + " " + request.getPath() + " -> " + status
                + (body.isEmpty() ? "" : " (" + body.length() + " bytes sent)"));
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json")
                .setBody(reply);
    }

    private JSONObject collect(String body) throws JSONException {
        JSONArray sent = new JSONArray(body);
        JSONArray results = new JSONArray();
        for (int i = 0; i < sent.length(); i++) {
            JSONObject log = sent.optJSONObject(i);
            JSONObject result = new JSONObject();
            if (log == null) {
                result.put("resultCode", 1).put("resultMessage", "The log is not an object.");
            } else {
                logs.add(log);
                result.putOpt("transactionID", log.opt("transactionID"));
                if (log.optString("projectName").isEmpty()) {
                    result.put("resultCode", 2).put("resultMessage", "The log has no projectName.");
                } else {
                    result.put("resultCode", 0).put("resultMessage", "Success");
                }
            }
            results.put(result);
        }
        return new JSONObject()
                .put("header", new JSONObject().put("isSuccessful", true).put("resultCode", 0)
                        .put("resultMessage", "Success"))
                .put("body", new JSONObject().put("data", new JSONObject().put("resultList", results)));
    }

    private JSONObject settings(String apiVersion) throws JSONException {
        JSONObject filter = new JSONObject()
                .put("logLevelFilter", new JSONObject().put("enable", filterLogLevel != null)
                        .put("logLevel", filterLogLevel != null ? filterLogLevel : "DEBUG"))
                .put("logTypeFilter", new JSONObject().put("enable", filterLogTypes != null)
                        .put("logType", new JSONArray(filterLogTypes != null ? filterLogTypes : new ArrayList<String>())))
                .put("logDuplicateFilter", new JSONObject().put("enable", duplicateExpiredTime > 0)
                        .put("expiredTime", duplicateExpiredTime));
        JSONObject result = new JSONObject()
                .put("api-version", apiVersion)
                .put("log", new JSONObject().put("enable", logEnabled))
                .put("session", new JSONObject().put("enable", sessionEnabled))
                .put("crash", new JSONObject().put("enable", crashEnabled))
                .put("networkinsights", new JSONObject().put("enable", networkInsightsEnabled)
                        .put("urls", new JSONArray()))
                .put("filter", filter);
        return new JSONObject()
                .put("header", new JSONObject().put("isSuccessful", true).put("resultCode", 0)
                        .put("resultMessage", "Success"))
                .put("result", result);
    }
}
