/*
 * Holds the server's answer for one package: a numeric type and the URL to download.
 */
package com.liulishuo.lingoweb.cache;

public class PackageInfo {
    private int type;
    private String url;

    public PackageInfo(int type, String url) {
        this.type = type;
        this.url = url;
    }

    /**
     * Type 1 marks a patch; any other value is treated as not a patch.
     */
    public boolean isPatch() {
        return type == 1;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "PackageInfo{" +
                "type=" + type +
                ", url='" + url + '\'' +
                '}';
    }
}
