/*
 * Resolves a Uri through helper.unwrapUri and passes the result, with the stored width and height,
 * to helper.postCrop; both calls run on whichever thread executes this Runnable.
 */
package com.liulishuo.brick.vendor;

import android.net.Uri;

/**
 * <p>
 *     解析 Uri 后交给 CameraCropHelper 进行裁剪
 * </p>
 */
class UriLoadTask implements Runnable{
    final CameraCropHelper helper;
    final int width;
    final int height;
    final Uri uri;
    UriLoadTask(final CameraCropHelper helper,final Uri uri, final int width, final int height) {
     this.helper =helper;
     this.uri = uri;
     this.width = width;
     this.height = height;
    }

    @Override
    public void run() {
        final Uri finalUri = helper.unwrapUri(uri);
        helper.postCrop(finalUri, width, height);
    }
}
