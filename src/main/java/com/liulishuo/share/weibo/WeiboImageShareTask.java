/*
 * Second half of ImageLoadTask: on the main looper, it shares the loaded bitmap and the content
 * text through shareToWeibo.
 */
package com.liulishuo.share.weibo;

import android.graphics.Bitmap;

/**
 * 在主线程中分享已加载的图片
 */
class WeiboImageShareTask implements Runnable {
    final ImageLoadTask loader;
    final Bitmap bitmap;

    WeiboImageShareTask(ImageLoadTask loader, Bitmap bitmap) {
        this.loader = loader;
        this.bitmap = bitmap;
    }

    @Override public void run() {
        loader.activity.shareToWeibo(loader.shareContent.getContent(), bitmap);
    }
}
