/*
 * An immutable observer payload built in steps. A Builder is created with the type, optional
 * setters fill in code, message and extra data, and build copies them into final fields. Values
 * that are never set stay at 0 or null.
 */
package com.pridalio.android.gamebase.observer;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * What an observer is told: its type ("launching", "heartbeat", "network"), a code, a message and
 * optional extra data as JSON text.
 */
public class ObserverData extends ValueObject {
    public final String type;
    public final int code;
    public final String message;
    public final String extraData;

    private ObserverData(Builder builder) {
        this.type = builder.type;
        this.code = builder.code;
        this.message = builder.message;
        this.extraData = builder.extraData;
    }

    /**
     * The setters return the builder for chaining. Each build call gives a new object holding the
     * builder's values at that moment.
     */
    public static class Builder {
        private final String type;
        private int code;
        private String message;
        private String extraData;

        public Builder(String type) {
            this.type = type;
        }

        public Builder setCode(int code) {
            this.code = code;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setExtraData(String extraData) {
            this.extraData = extraData;
            return this;
        }

        public ObserverData build() {
            return new ObserverData(this);
        }
    }
}
