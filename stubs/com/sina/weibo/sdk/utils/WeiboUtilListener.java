// Stand-in for the Weibo open SDK 4.x (com.sina.weibo.sdk), which no registry serves: the answer of the aid task.
package com.sina.weibo.sdk.utils;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboUtilListener {
    void onComplete(Bundle bundle);

    void onWeiboException(WeiboException e);

    void onCancel();
}
