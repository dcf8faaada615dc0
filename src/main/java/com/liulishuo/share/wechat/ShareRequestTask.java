/*
 * Runs on a worker thread to attach a thumbnail to a prepared WeChat share request, send it, and
 * report the outcome. The thumbnail recipe is chosen by the transaction prefix, which is the label
 * WechatShareManager passed to ShareUtil.appendTimestamp. A sent request registers the manager
 * with ShareCallbackManager, the same class WechatHandlerActivity reports share results to. A
 * refused send or any thrown error reaches the manager's listener through notifyError.
 */
package com.liulishuo.share.wechat;

import android.graphics.Bitmap;
import android.util.Log;

import com.liulishuo.share.c.ShareImageUtil;
import com.liulishuo.share.c.ShareCallbackManager;
import com.liulishuo.share.c.ShareUtil;
import com.liulishuo.share.exception.WakeupWeChatException;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

class ShareRequestTask implements Runnable {
  final WechatShareManager manager;
  final SendMessageToWX.Req shareRequest;
  final String imagePath;

  ShareRequestTask(WechatShareManager manager, SendMessageToWX.Req shareRequest,
      String imagePath) {
    this.manager = manager;
    this.shareRequest = shareRequest;
    this.imagePath = imagePath;
  }

  @Override public void run() {
    try {
      // Image shares get a thumbnail from getCompressedBytes with 32768 and 90 by 90, and no
      // Bitmap is decoded for them.
      if (shareRequest.transaction.startsWith("imgshareappdata")) {
        shareRequest.message.thumbData =
            ShareImageUtil.getCompressedBytes(imagePath, 32768, 90, 90);
      } else {
        Bitmap bmp = ShareImageUtil.decodeBitmap(imagePath);
        if (shareRequest.transaction.startsWith("miniprogram")) {
          // After release the context is null, and the task then stops silently, with no send and
          // no report.
          if (manager.mContext == null) return;
          // 300 by 240 dp, the same numbers as MINI_PROGRAM_THUMB_WIDTH and
          // MINI_PROGRAM_THUMB_HEIGHT, converted to pixels for this device.
          shareRequest.message.thumbData = ShareImageUtil.getCompressedBytes(imagePath, 0x20000,
              ShareUtil.dp2px(manager.mContext, 300.0F),
              ShareUtil.dp2px(manager.mContext, 240.0F));
        } else {
          // Every other kind gets a 90 by 90 cropped thumbnail encoded as PNG.
          Bitmap thumbBmp = ShareImageUtil.cropToFill(bmp, 90, 90);
          shareRequest.message.thumbData = ShareUtil.bitmapToPngBytes(thumbBmp);
        }
      }

      // A null wxApi counts as a failed send.
      boolean shareReqSuccess = manager.wxApi != null && manager.wxApi.sendReq(shareRequest);
      if (shareReqSuccess) {
        if (manager.mContext == null) return;
        Log.d("WechatShareManager",
            "[shareReqSuccess]mShareListener is null:" + (manager.shareListener == null));
        ShareCallbackManager.registerCallback(manager.mContext, manager, 1);
      } else {
        // The listener is read at this moment; if none is set, the failure is dropped.
        if (manager.shareListener != null) {

          String err = "arouse wechat failed with isWXAppInstalled: "
              + (manager.wxApi != null && manager.wxApi.isWXAppInstalled())
              + ", transaction: "
              + shareRequest.transaction
              + ", mediaObject.checkArgs: "
              + shareRequest.message.mediaObject.checkArgs()
              + ", title: "
              + shareRequest.message.title
              + ", description: "
              + shareRequest.message.description
              + ", thumbDataLength: "
              + (shareRequest.message.thumbData == null ? 0 : shareRequest.message.thumbData.length)
              + ",  "
              + manager.describeMediaObject(shareRequest.message.mediaObject);

          WakeupWeChatException ex = new WakeupWeChatException(err);
          manager.notifyError(ex, manager.shareListener);
        }
      }
    } catch (Throwable e) {
      // Catching Throwable also covers errors such as OutOfMemoryError from bitmap work; each is
      // wrapped as a WakeupWeChatException.
      if (manager.shareListener != null) {
        manager.notifyError(new WakeupWeChatException(e), manager.shareListener);
      } else {
        Log.d("WechatShareManager", "[shareErrorCatch]mShareListener is null");
      }
    }
  }
}
