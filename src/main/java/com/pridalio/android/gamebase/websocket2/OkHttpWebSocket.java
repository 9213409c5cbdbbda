/*
 * Adapts OkHttp's WebSocket to the AuthSession interface. connect builds a new client and request
 * for the URL, and the inner listener turns OkHttp's open, text message, failure and close events
 * into calls on the registered AuthListener. The connected flag is set on open and cleared by
 * connect, onFailure and onClosed. Events are dropped while listener is null, so setListener
 * should come before connect. send needs the socket that connect creates.
 */
package com.pridalio.android.gamebase.websocket2;

import com.pridalio.android.gamebase.base.log.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import auth.session.AuthSession;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

class OkHttpWebSocket implements AuthSession {

    private String url;
    private long readTimeout = 20 * 1000;
    private long writeTimeout = 20 * 1000;
    /**
     * Volatile because OkHttp's callback threads write the flag while callers read it through
     * isConnected.
     */
    private volatile boolean connected;
    private AuthListener listener;
    private WebSocket webSocket;

    private class OkHttpWebSocketListener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            Logger.d("OkHttpWebSocket", "onOpen(): " + webSocket);
            connected = true;
            if (listener != null) {
                listener.onConnected(OkHttpWebSocket.this);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            Logger.d("OkHttpWebSocket", "onMessage()");
            if (listener != null) {
                listener.onMessage(OkHttpWebSocket.this, text);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {

        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            Logger.d("OkHttpWebSocket", "onClosing");
            // Answering the peer's close with a normal close lets OkHttp finish the closing
            // handshake and then call onClosed.
            OkHttpWebSocket.this.disconnect();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            Logger.d("OkHttpWebSocket", "onFailure(" + t.getMessage() + "), response: " + response);
            t.printStackTrace();
            connected = false;
            if (listener != null) {
                // The listener takes an Exception, so any other Throwable, such as an Error, is
                // rewrapped with only its message.
                Exception ex = t instanceof Exception ? (Exception)t : new Exception(t.getMessage());
                listener.onError(OkHttpWebSocket.this, ex);
            }
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            Logger.d("OkHttpWebSocket", "onClosed()");
            connected = false;
            if (listener != null) {
                listener.onDisconnected(OkHttpWebSocket.this, code, reason);
            }
        }

    }

    @Override
    public boolean isConnected() {

        return connected;
    }

    @Override
    public void disconnect() {
        Logger.d("OkHttpWebSocket", "disconnect()");
        if (webSocket != null) {
            try {
                // 1000 is the WebSocket status code for normal closure, and any exception thrown
                // by close is ignored.
                webSocket.close(1000, "Goodbye!");
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void send(String message) {
        Logger.d("OkHttpWebSocket", "send()");
        // webSocket is null until connect has run, so send must follow connect.
        webSocket.send(message);
    }

    @Override
    public String getName() {
        return "OkHttpWebSocket";
    }

    @Override
    public void connect(String url, long timeout) {
        Logger.d("OkHttpWebSocket", "connect()");
        this.url = url;
        connected = false;

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The timeout argument is in milliseconds and applies only to connecting, while reads and
        // writes use the fixed 20,000 ms fields.
        OkHttpClient client = builder
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                .build();

        Request request;
        try {
            // WebSocket Request
            request = new Request.Builder()
                    .url(url)
                    .build();
            // newWebSocket returns at once, and success or failure arrives later on the listener.
            webSocket = client.newWebSocket(request, new OkHttpWebSocketListener());
        } catch (IllegalArgumentException e) {
            // Request.Builder.url throws IllegalArgumentException for a URL it cannot parse.
            // java.net.URL then decides what the listener gets: its MalformedURLException if it
            // also rejects the URL, otherwise the original exception.
            try {
                // a malformed URL is reported with its own exception
                new URL(url);
                e.printStackTrace();
                if (listener != null) {
                    listener.onError(this, e);
                }
            } catch (MalformedURLException iae) {
                iae.printStackTrace();
                if (listener != null) {
                    listener.onError(this, iae);
                }
            }
        }
        // Every connect builds its own client, and this call stops that client's executor from
        // taking new work.
        client.dispatcher().executorService().shutdown();
    }

    @Override
    public void setListener(AuthListener listener) {
        this.listener = listener;
    }

    @Override
    public String getUrl() {
        return url;
    }

}
