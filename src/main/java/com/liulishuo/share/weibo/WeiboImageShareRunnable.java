/*
 * Second half of ImageLoadRunnable: it runs on the main looper and shares the loaded bitmap with
 * the content text through shareToWeibo.
 */
package com.liulishuo.share.weibo;

import android.graphics.Bitmap;

/**
 * 在主线程中分享已加载的图片
 */
class WeiboImageShareRunnable implements Runnable {
    final ImageLoadRunnable loader;
    final Bitmap bitmap;

    WeiboImageShareRunnable(ImageLoadRunnable loader, Bitmap bitmap) {
        this.loader = loader;
        this.bitmap = bitmap;
    }

    @Override public void run() {
        loader.activity.shareToWeibo(loader.shareContent.getContent(), bitmap);
    }
}
