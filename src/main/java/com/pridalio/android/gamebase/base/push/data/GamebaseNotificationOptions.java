package com.pridalio.android.gamebase.base.push.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * How push notifications are shown: in the foreground too or not, with a badge or not, their
 * priority (android.app.Notification priorities, -2 to 2) and the names of the small icon
 * (drawable) and sound (raw) resources. Its JSON text (toString) is what from reads back.
 */
public class GamebaseNotificationOptions extends ValueObject {
    private boolean foregroundEnabled;
    private boolean badgeEnabled;
    private int priority;
    private String smallIconName;
    private String soundFileName;

    private GamebaseNotificationOptions() {
    }

    public boolean isForegroundEnabled() {
        return foregroundEnabled;
    }

    public boolean isBadgeEnabled() {
        return badgeEnabled;
    }

    public int getPriority() {
        return priority;
    }

    public String getSmallIconName() {
        return smallIconName;
    }

    public String getSoundFileName() {
        return soundFileName;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * The options in the JSON text of toString; null for null, empty or unparsable text.
     */
    public static GamebaseNotificationOptions from(String json) {
        try {
            return fromJson(json, GamebaseNotificationOptions.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return toJsonString();
    }

    /**
     * Starts with foreground display off, the badge on and default priority (0).
     */
    public static class Builder {
        private boolean foregroundEnabled = false;
        private boolean badgeEnabled = true;
        private int priority = 0;
        private String smallIconName;
        private String soundFileName;

        public Builder enableForeground(boolean enable) {
            this.foregroundEnabled = enable;
            return this;
        }

        public Builder enableBadge(boolean enable) {
            this.badgeEnabled = enable;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setSmallIconName(String smallIconName) {
            this.smallIconName = smallIconName;
            return this;
        }

        public Builder setSoundFileName(String soundFileName) {
            this.soundFileName = soundFileName;
            return this;
        }

        public GamebaseNotificationOptions build() {
            GamebaseNotificationOptions options = new GamebaseNotificationOptions();
            options.foregroundEnabled = foregroundEnabled;
            options.badgeEnabled = badgeEnabled;
            options.priority = priority;
            options.smallIconName = smallIconName;
            options.soundFileName = soundFileName;
            return options;
        }
    }
}
