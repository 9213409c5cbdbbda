/*
 * Immutable record of one user action on a push notification. The nested Builder fixes the action
 * type first and takes the remaining fields through optional setters. ActionType.fromString turns
 * incoming text into a type.
 */
package com.cynovio.android.push.listener;

import androidx.annotation.Nullable;

import com.cynovio.android.push.message.CynoVioPushMessage;

/**
 * A notification action the user took: its type, the notification (id and channel), the message and,
 * for a reply, the text entered.
 */
public class PushAction {
    public enum ActionType {
        OPEN_APP,
        OPEN_URL,
        REPLY,
        DISMISS;

        /**
         * Null for null or an unknown name; case is ignored.
         */
        @Nullable
        public static ActionType fromString(@Nullable String value) {
            // Null is checked first because trim() on it would throw.
            if (value == null) {
                return null;
            }
            for (ActionType type : values()) {
                // The value is trimmed and compared against name() ignoring case, so " reply " and
                // "Reply" both give REPLY.
                if (type.name().equalsIgnoreCase(value.trim())) {
                    return type;
                }
            }
            return null;
        }
    }

    private final ActionType actionType;
    private final int notificationId;
    private final String notificationChannel;
    private final CynoVioPushMessage message;
    private final String userText;

    /**
     * The builder's values are copied into final fields, so later setter calls on the same builder
     * leave an already built action unchanged.
     */
    private PushAction(Builder builder) {
        this.actionType = builder.actionType;
        this.notificationId = builder.notificationId;
        this.notificationChannel = builder.notificationChannel;
        this.message = builder.message;
        this.userText = builder.userText;
    }

    public static Builder newBuilder(ActionType actionType) {
        return new Builder(actionType);
    }

    /**
     * The action type.
     */
    public ActionType a() {
        return actionType;
    }

    /**
     * The text the user replied with; null for other actions.
     */
    @Nullable
    public String c() {
        return userText;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public String getNotificationChannel() {
        return notificationChannel;
    }

    public CynoVioPushMessage getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Channel and user text are printed inside quotes, so a null one shows as 'null'.
        return "PushAction{actionType=" + actionType + ", notificationId=" + notificationId + ", channel='"
                + notificationChannel + "', message=" + message + ", userText='" + userText + "'}";
    }

    public static class Builder {
        private final ActionType actionType;
        /**
         * If not set, the id stays 0 and the channel, message and text stay null.
         */
        private int notificationId;
        private String notificationChannel;
        private CynoVioPushMessage message;
        private String userText;

        /**
         * Package-private, so outside code gets a builder from newBuilder.
         */
        Builder(ActionType actionType) {
            this.actionType = actionType;
        }

        public Builder setNotificationId(int notificationId) {
            this.notificationId = notificationId;
            return this;
        }

        public Builder setNotificationChannel(String notificationChannel) {
            this.notificationChannel = notificationChannel;
            return this;
        }

        public Builder setMessage(CynoVioPushMessage message) {
            this.message = message;
            return this;
        }

        public Builder setUserText(String userText) {
            this.userText = userText;
            return this;
        }

        /**
         * Each call makes a new action from the builder's current values, so the builder can be
         * reused.
         */
        public PushAction build() {
            return new PushAction(this);
        }
    }
}
