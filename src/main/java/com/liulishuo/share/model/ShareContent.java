package com.liulishuo.share.model;

import java.io.Serializable;

/**
 * What to share. getShareWay picks how: 1 text, 2 image, 3 web page, 4 music, 5 video, 6 mini
 * program; what a way does not use stays null.
 */
public abstract class ShareContent implements Serializable {
    private final String title;
    private final String content;
    private final String url;
    private final String imageUrl;

    protected ShareContent(String title, String content, String url, String imageUrl) {
        this.title = title;
        this.content = content;
        this.url = url;
        this.imageUrl = imageUrl;
    }

    public abstract int getShareWay();

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getURL() {
        return url;
    }

    /** A remote URL (http...) or a local file path. */
    public String getImageUrl() {
        return imageUrl;
    }

    public String getMusicUrl() {
        return null;
    }

    public int getMiniProgramType() {
        return 0;
    }

    public String getMiniProgramId() {
        return null;
    }

    public String getMiniProgramPath() {
        return null;
    }
}
