package com.cynovio.android.push.message;

/**
 * The large icon of a rich message, by image URL.
 */
public class LargeIconInfo {
    private final String url;

    LargeIconInfo(String url) {
        this.url = url;
    }

    /**
     * The image URL.
     */
    public String getUrl() {
        return url;
    }
}
