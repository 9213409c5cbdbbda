package com.cynovio.android.push.message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The rich part of a push message, from the payload's "richMessage" JSON:
 * {"group": {"key", "description"}, "largeIcon": {"url"}, "media": {"source", "expandable"},
 * "buttons": [{"name", "buttonType", "link", "hint", "submit"}]}. Every part is optional.
 */
public class RichMessage {
    private final GroupInfo group;
    private final LargeIconInfo largeIcon;
    private final MediaInfo media;
    private final List<ButtonInfo> buttons;

    RichMessage(GroupInfo group, LargeIconInfo largeIcon, MediaInfo media, List<ButtonInfo> buttons) {
        this.group = group;
        this.largeIcon = largeIcon;
        this.media = media;
        this.buttons = buttons;
    }

    /**
     * Null for null or unreadable JSON.
     */
    static RichMessage parse(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            JSONObject group = object.optJSONObject("group");
            JSONObject largeIcon = object.optJSONObject("largeIcon");
            JSONObject media = object.optJSONObject("media");
            List<ButtonInfo> buttons = new ArrayList<>();
            JSONArray array = object.optJSONArray("buttons");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject button = array.getJSONObject(i);
                    buttons.add(new ButtonInfo(button.optString("name", null), button.optString("buttonType", null),
                            button.optString("link", null), button.optString("hint", null),
                            button.optString("submit", null)));
                }
            }
            return new RichMessage(
                    group != null ? new GroupInfo(group.optString("key", null), group.optString("description", null)) : null,
                    largeIcon != null ? new LargeIconInfo(largeIcon.optString("url", null)) : null,
                    media != null ? new MediaInfo(media.optString("source", null), media.optBoolean("expandable", false)) : null,
                    Collections.unmodifiableList(buttons));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The buttons ({@link ButtonInfo}), possibly empty.
     */
    public List<ButtonInfo> getButtons() {
        return buttons;
    }

    /**
     * The group, or null.
     */
    public GroupInfo getGroup() {
        return group;
    }

    /**
     * The large icon, or null.
     */
    public LargeIconInfo getLargeIcon() {
        return largeIcon;
    }

    /**
     * The media image, or null.
     */
    public MediaInfo getMedia() {
        return media;
    }

    /**
     * One action button: its label, its type (OPEN_APP, OPEN_URL, REPLY, DISMISS), the link for
     * OPEN_URL, and for REPLY the input hint and the send label.
     */
    public static class ButtonInfo {
        private final String name;
        private final String buttonType;
        private final String link;
        private final String hint;
        private final String submit;

        ButtonInfo(String name, String buttonType, String link, String hint, String submit) {
            this.name = name;
            this.buttonType = buttonType;
            this.link = link;
            this.hint = hint;
            this.submit = submit;
        }

        public String getName() {
            return name;
        }

        public String getButtonType() {
            return buttonType;
        }

        public String getLink() {
            return link;
        }

        public String getHint() {
            return hint;
        }

        public String getSubmit() {
            return submit;
        }
    }
}
