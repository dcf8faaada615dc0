/*
 * Loads the image for WeiboActionActivity's share way 3 on a worker thread, then posts a
 * WeiboImageShareTask to the handler so the send happens on the handler's thread.
 */
package com.liulishuo.share.weibo;

import android.graphics.Bitmap;
import android.os.Handler;

import com.liulishuo.share.c.ShareImageUtil;
import com.liulishuo.share.model.ShareContent;

/**
 * 异步加载图片
 */
class ImageLoadTask implements Runnable {

    final ShareContent shareContent;
    final WeiboActionActivity activity;
    final Handler handler;

    ImageLoadTask(WeiboActionActivity activity, ShareContent shareContent, Handler handler) {
        this.activity = activity;
        this.shareContent = shareContent;
        this.handler = handler;
    }

    @Override public void run() {
        final Bitmap bitmap = ShareImageUtil.decodeBitmap(shareContent.getImageUrl());
        // If the bitmap is null, shareToWeibo attaches no image and sends only the content text.
        handler.post(new WeiboImageShareTask(this, bitmap));
    }
}
