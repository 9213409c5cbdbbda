// Stand-in for the game's own log endpoint: CabalActivity.SendLogTask posts a form to
// http://logs.example/api/logs. The name is mapped to 127.0.0.1 by the JVM's hosts file
// (-Djdk.net.hosts.file=src/test/resources/hosts), and this server listens on 127.0.0.1 port 80.
// Plain: it keeps every posted form as a decoded key/value map and answers 200 to a form posted to
// /api/logs, 404 elsewhere.
package com.dorvira.cabal.standins;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class GameLogServer {
    public static final String HOST = "logs.example";
    public static final int PORT = 80;
    public static final String PATH = "/api/logs";

    private final MockWebServer server = new MockWebServer();
    private final List<Map<String, String>> forms = new ArrayList<>();
    private final List<String> lines = new ArrayList<>();

    public GameLogServer() {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
    }

    /**
     * Listens on 127.0.0.1:80 (the port the code's URL names). The host name reaches it through
     * the hosts file that the run passes with -Djdk.net.hosts.file.
     */
    public void start() throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), PORT);
    }

    public void close() {
        try {
            server.shutdown();
        } catch (IOException ignored) {
        }
    }

    /** The posted forms, in order, each as its decoded fields in the order sent. */
    public synchronized List<Map<String, String>> getForms() {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> form : forms) {
            copy.add(new LinkedHashMap<>(form));
        }
        return copy;
    }

    public int getRequestCount() {
        return server.getRequestCount();
    }

    public synchronized String describe() {
        StringBuilder text = new StringBuilder("GameLogServer http://" + HOST + ":" + PORT + PATH + " (127.0.0.1): "
                + forms.size() + " form(s)");
        for (String line : lines) {
            text.append('\n').append("  ").append(line);
        }
        return text.toString();
    }

    private synchronized MockResponse answer(RecordedRequest request) {
        String body = request.getBody().readUtf8();
        int status;
        if ("POST".equals(request.getMethod()) && PATH.equals(request.getRequestUrl().encodedPath())) {
            Map<String, String> form = decode(body);
            forms.add(form);
            status = 200;
            lines.add("POST " + request.getPath() + " host=" + request.getHeader("Host") + " " + form + " -> 200");
        } else {
            status = 404;
            lines.add(request.getMethod() + " " + request.getPath() + " -> 404");
        }
        return new MockResponse().setResponseCode(status).setBody(status == 200 ? "OK" : "Not Found");
    }

    private static Map<String, String> decode(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        if (body.isEmpty()) {
            return form;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(decodePart(key), decodePart(value));
        }
        return form;
    }

    private static String decodePart(String part) {
        try {
            return URLDecoder.decode(part, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // A field the client sent without encoding (e.g. pos) is kept as sent.
            return part;
        }
    }
}
