package com.kf5.sdk.ticket.entity;

/**
 * A choice of a ticket form's option list, and whether it is chosen.
 */
public class CheckItem {
    private final String content;
    private boolean selected;

    public CheckItem(String content, boolean selected) {
        this.content = content;
        this.selected = selected;
    }

    public String getContent() {
        return content;
    }

    public boolean isSelected() {
        return selected;
    }
}
