package com.kf5.sdk.im.entity;

/**
 * The attachment of a chat message: its content type, the local file and, once uploaded, its url.
 */
public class Upload {
    private String type;
    private String localPath;
    private String url;
    private int width;
    private int height;

    public Upload(String type, String localPath) {
        this.type = type;
        this.localPath = localPath;
    }

    public String getType() {
        return type;
    }

    public String getLocalPath() {
        return localPath;
    }

    /** Where the file is read from: its local file, else (a received upload has none) its url. */
    public String getSource() {
        return localPath == null || localPath.isEmpty() ? url : localPath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
