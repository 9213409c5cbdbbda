package com.cynovio.android.push.message;

/**
 * The notification group of a rich message: its key and the summary text.
 */
public class GroupInfo {
    private final String key;
    private final String description;

    GroupInfo(String key, String description) {
        this.key = key;
        this.description = description;
    }

    /**
     * The group key.
     */
    public String getKey() {
        return key;
    }

    /**
     * The summary text.
     */
    public String getDescription() {
        return description;
    }
}
