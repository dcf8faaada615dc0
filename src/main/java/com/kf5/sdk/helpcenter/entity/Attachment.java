package com.kf5.sdk.helpcenter.entity;

/**
 * A file attached to a ticket comment or an article: its name and URL (or local path).
 */
public class Attachment {
    private final String name;
    private final String content_url;

    public Attachment(String name, String contentUrl) {
        this.name = name;
        this.content_url = contentUrl;
    }

    public String getName() {
        return name;
    }

    public String getContent_url() {
        return content_url;
    }
}
