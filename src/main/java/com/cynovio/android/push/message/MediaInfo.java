package com.cynovio.android.push.message;

/**
 * The big picture of a rich message: its image URL and whether the expanded view shows the picture
 * alone, without the large icon.
 */
public class MediaInfo {
    private final String source;
    private final boolean expandable;

    MediaInfo(String source, boolean expandable) {
        this.source = source;
        this.expandable = expandable;
    }

    /**
     * The image URL.
     */
    public String getSource() {
        return source;
    }

    /**
     * True when the large icon is hidden in the expanded view.
     */
    public boolean isExpandable() {
        return expandable;
    }
}
