// Stand-in for the Weibo open SDK 4.x (com.sina.weibo.sdk), which no registry serves: how a share ends.
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
