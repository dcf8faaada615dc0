/*
 * Hands the stored Uri, unchanged, together with its width and height to helper.startActionCrop
 * when run, on whichever thread executes this Runnable.
 */
package com.liulishuo.brick.vendor;

import android.net.Uri;

/**
 * <p>
 *     使用给定 Uri 启动 CameraCropHelper 的裁剪
 * </p>
 */
class UriShowTask implements Runnable{
    final CameraCropHelper helper;
    final int width;
    final int height;
    final Uri uri;
    UriShowTask(final CameraCropHelper helper,final Uri uri,final int width, final int height) {
        this.helper =helper;
        this.uri = uri;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        helper.startActionCrop(uri, width, height);
    }
}
