/*
 * Loads the share image off the main thread and hands it back: run decodes a bitmap from the
 * content's image URL, then posts a WeiboImageShareRunnable to the handler.
 */
package com.liulishuo.share.weibo;

import android.graphics.Bitmap;
import android.os.Handler;

import com.liulishuo.share.c.ShareImageUtil;
import com.liulishuo.share.model.ShareContent;

/**
 * 异步加载图片
 */
class ImageLoadRunnable implements Runnable {
    final ShareContent shareContent;
    final WeiboActionActivity activity;
    final Handler handler;

    ImageLoadRunnable(WeiboActionActivity activity, ShareContent shareContent, Handler handler) {
        this.activity = activity;
        this.shareContent = shareContent;
        this.handler = handler;
    }

    @Override public void run() {
        final Bitmap bitmap = ShareImageUtil.decodeBitmap(shareContent.getImageUrl());
        // WeiboActionActivity supplies a main-looper handler, so the share runs on the UI thread;
        // a null bitmap makes shareToWeibo send text only.
        handler.post(new WeiboImageShareRunnable(this, bitmap));
    }
}
