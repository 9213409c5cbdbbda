/*
 * An immutable record of one server push, put together through a Builder. The constructor takes
 * the type, stamp, version and payload, setters add the action flags, popup map and raw JSON, and
 * build copies every builder field into a final field. withPushType clones a builder under another
 * type. Flags that are never set stay false, and the map and JSON stay null.
 */
package com.pridalio.android.gamebase.serverpush;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.Map;

/**
 * A push the gateway sent on the WebSocket ("header.serverPush" of a response without a pending
 * request): its type, stamp and version, the payload ("result"), what the client must do
 * (disconnect, stop the heartbeat, show a popup, log out), the popup text and the raw JSON.
 */
public class ServerPushData extends ValueObject {
    public final String type;
    public final String stamp;
    public final String version;
    public final String data;
    public final boolean disconnect;
    public final boolean stopHeartbeat;
    public final boolean popup;
    public final boolean logout;
    /**
     * The map is held by reference, the same object that was passed to setPopupMap.
     */
    public final Map<String, Object> popupMap;
    public final String rawJson;

    private ServerPushData(Builder builder) {
        this.type = builder.type;
        this.stamp = builder.stamp;
        this.version = builder.version;
        this.data = builder.data;
        this.disconnect = builder.disconnect;
        this.stopHeartbeat = builder.stopHeartbeat;
        this.popup = builder.popup;
        this.logout = builder.logout;
        this.popupMap = builder.popupMap;
        this.rawJson = builder.rawJson;
    }

    public static class Builder {
        private String type;
        private final String stamp;
        private final String version;
        private final String data;
        private boolean disconnect;
        private boolean stopHeartbeat;
        private boolean popup;
        private boolean logout;
        private Map<String, Object> popupMap;
        private String rawJson;

        public Builder(String type, String stamp, String version, String data) {
            this.type = type;
            this.stamp = stamp;
            this.version = version;
            this.data = data;
        }

        /**
         * A copy of builder with another push type; the original is left as it is.
         */
        public static Builder withPushType(Builder builder, String type) {
            // stamp, version and data go through the constructor, and the remaining fields are
            // copied one by one below. A field added to Builder must also be copied here, or
            // copies will lose it.
            Builder copy = new Builder(type, builder.stamp, builder.version, builder.data);
            copy.disconnect = builder.disconnect;
            copy.stopHeartbeat = builder.stopHeartbeat;
            copy.popup = builder.popup;
            copy.logout = builder.logout;
            // The copy and the original builder share the same popupMap object.
            copy.popupMap = builder.popupMap;
            copy.rawJson = builder.rawJson;
            return copy;
        }

        public Builder setDisconnect(boolean disconnect) {
            this.disconnect = disconnect;
            return this;
        }

        public Builder setStopHeartbeat(boolean stopHeartbeat) {
            this.stopHeartbeat = stopHeartbeat;
            return this;
        }

        public Builder setPopup(boolean popup) {
            this.popup = popup;
            return this;
        }

        public Builder setLogout(boolean logout) {
            this.logout = logout;
            return this;
        }

        public Builder setPopupMap(Map<String, Object> popupMap) {
            this.popupMap = popupMap;
            return this;
        }

        public Builder setRawJson(String rawJson) {
            this.rawJson = rawJson;
            return this;
        }

        /**
         * Can be called more than once; each call captures the builder's current values in a new
         * object.
         */
        public ServerPushData build() {
            return new ServerPushData(this);
        }
    }
}
