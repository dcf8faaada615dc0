/*
 * Reports a share failure to the captured listener as onError with platform 1, or logs at debug
 * level when no listener was captured; WechatShareManager.notifyError posts it to the main looper.
 */
package com.liulishuo.share.wechat;

import android.util.Log;

import com.liulishuo.share.c.ShareCallback;

class ShareErrorTask implements Runnable {
  final WechatShareManager manager;
  final ShareCallback shareListener;
  final Exception error;

  ShareErrorTask(WechatShareManager manager, ShareCallback listener, Exception error) {
    this.manager = manager;
    this.shareListener = listener;
    this.error = error;
  }

  @Override public void run() {
    if (shareListener != null) {
      shareListener.onError(1, error);
    } else {
      Log.d("WechatShareManager", "[shareError]mShareListener is null");
    }
  }
}
