// Stand-in for the Weibo open SDK 4.x (com.sina.weibo.sdk), which no registry serves: the parts of a share.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
