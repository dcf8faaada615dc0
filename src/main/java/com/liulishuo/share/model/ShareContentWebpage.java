package com.liulishuo.share.model;

/**
 * A web page: title, description, link and thumbnail.
 */
public class ShareContentWebpage extends ShareContent {
    public ShareContentWebpage(String title, String content, String url, String imageUrl) {
        super(title, content, url, imageUrl);
    }

    @Override
    public int getShareWay() {
        return 3;
    }
}
