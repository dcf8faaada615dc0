package com.kf5.sdk.im.keyboard.data;

import java.util.List;

/**
 * One set of emoticons, shown as a page of the emoticon panel with its tab in the tool bar.
 */
public class PageSetEntity {
    private final String uuid;
    private final String iconText;
    private final List<String> emoticons;

    public PageSetEntity(String uuid, String iconText, List<String> emoticons) {
        this.uuid = uuid;
        this.iconText = iconText;
        this.emoticons = emoticons;
    }

    public String getUuid() {
        return uuid;
    }

    public String getIconText() {
        return iconText;
    }

    public List<String> getEmoticons() {
        return emoticons;
    }
}
