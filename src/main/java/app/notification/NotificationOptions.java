/*
 * An immutable set of notification display settings: priority, icon, colors, light timing, sound
 * URI, vibration pattern and three flags. It is built through the nested builder, turned back into
 * one with toBuilder, and round-tripped through JSON with toJson and the JSONObject constructor.
 * Integer.MIN_VALUE marks an integer setting that was never set. Priority defaults to 1 from the
 * builder but to MIN_VALUE when it is missing from JSON. equals and hashCode cover every field and
 * compare the vibration pattern by content.
 */
package app.notification;

import android.content.Context;
import android.net.Uri;

import java.util.Objects;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationOptions {
    private final int priority;
    private final int smallIcon;
    private final int color;
    private final int lightColor;
    private final int lightOnMs;
    private final int lightOffMs;
    private final Uri sound;
    /**
     * Null means no pattern is set.
     */
    private final long[] vibratePattern;
    private final boolean vibrationEnabled;
    private final boolean foregroundEnabled;
    private final boolean badgeEnabled;

    /**
     * Uses the builder defaults: priority 1, other integer fields MIN_VALUE, no sound or pattern,
     * vibration and badge on, foreground off.
     */
    public static NotificationOptions defaultOptions() {
        return new NotificationOptionsBuilder().build();
    }

    /**
     * Copies every field, including the same vibratePattern array reference, so a change to that
     * array shows in both objects.
     */
    public NotificationOptionsBuilder toBuilder() {
        return new NotificationOptionsBuilder()
                .setPriority(getPriority())
                .setColor(getColor())
                .setSmallIcon(getSmallIcon())
                .setSound(getSound())
                .setLight(getLightColor(), getLightOnMs(), getLightOffMs())
                .setVibratePattern(getVibratePattern())
                .setVibrationEnabled(isVibrationEnabled())
                .setBadgeEnabled(isBadgeEnabled())
                .setForegroundEnabled(isForegroundEnabled());
    }

    public int getColor() {
        return this.color;
    }

    public int getLightColor() {
        return this.lightColor;
    }

    public int getLightOffMs() {
        return this.lightOffMs;
    }

    public int getLightOnMs() {
        return this.lightOnMs;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NotificationOptions)) {
            return false;
        }
        final NotificationOptions options = (NotificationOptions) o;
        // Patterns are compared element by element, so two separate arrays {0, 200} are equal.
        return this.priority == options.priority && this.smallIcon == options.smallIcon &&
                this.color == options.color && this.lightColor == options.lightColor &&
                this.lightOnMs == options.lightOnMs && this.lightOffMs == options.lightOffMs &&
                Objects.equals(this.sound, options.sound) &&
                (this.vibratePattern == null ? options.vibratePattern == null : Arrays.equals(
                        this.vibratePattern,
                        options.vibratePattern)) &&
                this.vibrationEnabled == options.vibrationEnabled &&
                this.foregroundEnabled == options.foregroundEnabled &&
                this.badgeEnabled == options.badgeEnabled;
    }

    public int getPriority() {
        return this.priority;
    }

    public int getSmallIcon() {
        return this.smallIcon;
    }

    public Uri getSound() {
        return this.sound;
    }

    @Override
    public int hashCode() {
        int result = this.priority;
        result = (31 * result) + this.smallIcon;
        result = (31 * result) + this.color;
        result = (31 * result) + this.lightColor;
        result = (31 * result) + this.lightOnMs;
        result = (31 * result) + this.lightOffMs;
        result = (31 * result) + (this.sound != null ? this.sound.hashCode() : 0);
        // Arrays.hashCode hashes the pattern by content, which matches the content comparison in
        // equals, so equal objects get equal hashes.
        result =
                result + (this.vibratePattern != null ? Arrays.hashCode(this.vibratePattern) : 0);
        result = (31 * result) + (this.vibrationEnabled ? 1 : 0);
        result = (31 * result) + (this.foregroundEnabled ? 1 : 0);
        result = (31 * result) + (this.badgeEnabled ? 1 : 0);
        return 31 * result;
    }

    public long[] getVibratePattern() {
        return this.vibratePattern;
    }

    public boolean isBadgeEnabled() {
        return this.badgeEnabled;
    }

    public boolean isForegroundEnabled() {
        return this.foregroundEnabled;
    }

    public boolean isVibrationEnabled() {
        return this.vibrationEnabled;
    }

    public JSONObject toJson() throws JSONException {
        final JSONObject jsonObject = new JSONObject()
                .put("priority", this.priority)
                .put("smallIcon", this.smallIcon)
                .put("color", this.color)
                .put("lightColor", this.lightColor)
                .put("lightOnMs", this.lightOnMs)
                .put("lightOffMs", this.lightOffMs)
                .put("vibrationEnabled", this.vibrationEnabled)
                .put("foregroundEnabled", this.foregroundEnabled)
                .put("badgeEnabled", this.badgeEnabled);

        if (this.vibratePattern != null) {
            // Arrays.toString gives text such as "[0, 200, 100]", which JSONArray parses back into
            // numbers.
            jsonObject.putOpt("vibratePattern", new JSONArray(Arrays.toString(this.vibratePattern)));
        }

        if (this.sound != null) {
            // Stored as the URI string; the JSON constructor turns it back with Uri.parse.
            jsonObject.putOpt("sound", this.sound.toString());
        }

        return jsonObject;
    }

    @Override
    public String toString() {
        return "ToastNotificationOptions{" +
                "priority=" + this.priority +
                ", smallIcon=" + this.smallIcon +
                ", color=" + this.color +
                ", lightColor=" + this.lightColor +
                ", lightOnMs=" + this.lightOnMs +
                ", lightOffMs=" + this.lightOffMs +
                ", sound=" + this.sound +
                ", vibratePattern=" + Arrays.toString(this.vibratePattern) +
                ", vibrationEnabled=" + this.vibrationEnabled +
                ", foregroundEnabled=" + this.foregroundEnabled +
                ", badgeEnabled=" + this.badgeEnabled +
                '}';
    }

    public NotificationOptions(final JSONObject json) throws JSONException {
        // Missing integer keys become MIN_VALUE, and this includes priority, whose builder default
        // is 1.
        priority = json.optInt("priority", Integer.MIN_VALUE);
        smallIcon = json.optInt("smallIcon", Integer.MIN_VALUE);
        color = json.optInt("color", Integer.MIN_VALUE);
        lightColor = json.optInt("lightColor", Integer.MIN_VALUE);
        lightOnMs = json.optInt("lightOnMs", Integer.MIN_VALUE);
        lightOffMs = json.optInt("lightOffMs", Integer.MIN_VALUE);

        // Flag defaults match the builder's defaults.
        vibrationEnabled = json.optBoolean("vibrationEnabled", true);
        foregroundEnabled = json.optBoolean("foregroundEnabled", false);
        badgeEnabled = json.optBoolean("badgeEnabled", true);

        final JSONArray vibratePatternArray = json.optJSONArray("vibratePattern");
        if (vibratePatternArray != null) {
            final int patternLength = vibratePatternArray.length();
            vibratePattern = new long[patternLength];

            for (int i = 0; i < patternLength; i++) {
                // getLong throws JSONException for a non-numeric element, and the constructor
                // passes it on.
                vibratePattern[i] = vibratePatternArray.getLong(i);
            }
        } else {
            vibratePattern = null;
        }

        final String soundPath = json.optString("sound", null);
        // Without a "sound" key the sound stays null rather than becoming a parsed URI.
        sound = soundPath != null ? Uri.parse(soundPath) : null;
    }

    /**
     * Takes the builder's array reference as it is, without copying.
     */
    public NotificationOptions(final NotificationOptionsBuilder builder) {
        this.priority = builder.priority;
        this.smallIcon = builder.smallIcon;
        this.color = builder.color;

        this.lightColor = builder.lightColor;
        this.lightOnMs = builder.lightOnMs;
        this.lightOffMs = builder.lightOffMs;

        this.sound = builder.sound;
        this.vibratePattern = builder.vibratePattern;

        this.vibrationEnabled = builder.vibrationEnabled;
        this.foregroundEnabled = builder.foregroundEnabled;
        this.badgeEnabled = builder.badgeEnabled;
    }

    public static class NotificationOptionsBuilder {
        /**
         * Priority starts at 1, while the other integer fields start at MIN_VALUE, meaning unset.
         */
        private int priority = 1;
        private int smallIcon = Integer.MIN_VALUE;
        private int color = Integer.MIN_VALUE;
        private int lightColor = Integer.MIN_VALUE;
        private int lightOnMs = Integer.MIN_VALUE;
        private int lightOffMs = Integer.MIN_VALUE;
        private Uri sound;
        private long[] vibratePattern;
        private boolean vibrationEnabled = true;
        private boolean foregroundEnabled = false;
        private boolean badgeEnabled = true;

        public NotificationOptions build() {
            return new NotificationOptions(this);
        }

        public NotificationOptionsBuilder setBadgeEnabled(boolean badgeEnabled) {
            this.badgeEnabled = badgeEnabled;
            return this;
        }

        public NotificationOptionsBuilder setForegroundEnabled(boolean foregroundEnabled) {
            this.foregroundEnabled = foregroundEnabled;
            return this;
        }

        public NotificationOptionsBuilder setVibrationEnabled(boolean vibrationEnabled) {
            this.vibrationEnabled = vibrationEnabled;
            return this;
        }

        public NotificationOptionsBuilder setColor(int color) {
            this.color = color;
            return this;
        }

        /**
         * Sets the color and both durations together; MetaDataReader calls this only when all
         * three are present.
         */
        public NotificationOptionsBuilder setLight(int color, int lightOnMs, int lightOffMs) {
            this.lightColor = color;
            this.lightOnMs = lightOnMs;
            this.lightOffMs = lightOffMs;

            return this;
        }

        public NotificationOptionsBuilder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public NotificationOptionsBuilder setSmallIcon(int smallIcon) {
            this.smallIcon = smallIcon;
            return this;
        }

        public NotificationOptionsBuilder setSoundResource(final Context context, int soundResource) {
            final Uri soundUri = new Uri.Builder()
                    .scheme(android.content.ContentResolver.SCHEME_ANDROID_RESOURCE)
                    .authority(context.getPackageName())
                    .appendPath(String.valueOf(soundResource))
                    .build();

            return this.setSound(soundUri);
        }

        public NotificationOptionsBuilder setSound(final Uri sound) {
            this.sound = sound;
            return this;
        }

        /**
         * Stores the caller's array itself, not a copy.
         */
        public NotificationOptionsBuilder setVibratePattern(final long[] pattern) {
            this.vibratePattern = pattern;
            return this;
        }
    }
}
