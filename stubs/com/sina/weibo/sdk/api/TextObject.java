// Stand-in for the Weibo open SDK 4.x (com.sina.weibo.sdk), which no registry serves: the text of a share.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
