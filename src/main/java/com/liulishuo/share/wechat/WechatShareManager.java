/*
 * Builds WeChat share requests from ShareContent and relays share outcomes to a listener set by
 * the caller. share picks a builder by share way. Each builder fills a media object, a message and
 * a request with a timestamped transaction label. startShareThread then hands the request to a
 * ShareRequestTask on a new thread, which adds the thumbnail and sends it. The manager is itself a
 * ShareCallback whose callbacks forward to shareListener. release clears the context and the
 * listener.
 */
package com.liulishuo.share.wechat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.liulishuo.share.c.ShareCallback;
import com.liulishuo.share.c.ShareFragment;
import com.liulishuo.share.c.ShareUtil;
import com.liulishuo.share.model.ShareContent;
import com.liulishuo.share.model.ShareProvider;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.Locale;

public class WechatShareManager implements ShareProvider, ShareCallback {
  private static final int THUMB_SIZE = 90;
  private static final int MINI_PROGRAM_THUMB_WIDTH = 300;
  private static final int MINI_PROGRAM_THUMB_HEIGHT = 240;
  /**
   * Written straight into the request's scene field; share passes shareTo through unchanged.
   */
  public static final int SCENE_SESSION = 0;
  public static final int SCENE_TIMELINE = 1;

  // wechat api injected
  /* package */ IWXAPI wxApi;

  /* package */ @Nullable Context mContext;
  /* package */ volatile ShareCallback shareListener;

  public WechatShareManager(@Nullable Context context,
      IWXAPI api) {
    mContext = context;
    wxApi = api;
    // ShareFragment.shareWechat is given this manager along with the context, which may be null.
    ShareFragment.shareWechat(context, this);
  }

  public void release() {
    // After release, a running ShareRequestTask finds a null context and returns before the
    // mini-program thumbnail or the callback registration. Failures then find no listener to
    // report to.
    mContext = null;
    shareListener = null;
  }

  @Override public void share(ShareContent shareContent, int shareTo) {
    // Ways 1 to 6 map to text, image, webpage, music, video and mini program. Any other value
    // sends nothing and reports nothing.
    switch (shareContent.getShareWay()) {
      case 1:
        shareText(shareTo, shareContent);
        break;
      case 2:
        shareImage(shareTo, shareContent);
        break;
      case 3:
        shareWebpage(shareTo, shareContent);
        break;
      case 4:
        shareMusic(shareTo, shareContent);
        break;
      case 5:
        shareVideo(shareTo, shareContent);
        break;
      case 6:
        shareMiniProgram(shareContent);
        break;
      default:
        break;
    }
  }

  /**
   * start a thread to build the thumbnail and send the request to wechat
   *
   * @param imagePath the path of image for thumbnail
   * @param shareRequest the request for wechat client to handle
   */
  private void startShareThread(String imagePath, SendMessageToWX.Req shareRequest) {
    // Each share starts its own thread, and nothing limits how many run at once.
    new Thread(new ShareRequestTask(this, shareRequest, imagePath)).start();
  }

  private void shareMiniProgram(ShareContent shareContent) {
    WXMiniProgramObject miniProgramObject = new WXMiniProgramObject();
    miniProgramObject.webpageUrl = shareContent.getURL();
    miniProgramObject.miniprogramType = shareContent.getMiniProgramType();
    miniProgramObject.userName = shareContent.getMiniProgramId();
    miniProgramObject.path = shareContent.getMiniProgramPath(); //小程序页面路径；

    WXMediaMessage msg = new WXMediaMessage(miniProgramObject);
    msg.title = shareContent.getTitle();                    // 小程序消息title
    msg.description = shareContent.getContent();               // 小程序消息desc

    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = ShareUtil.appendTimestamp("miniprogram");
    req.message = msg;
    // Mini-program shares ignore shareTo and always target SCENE_SESSION.
    req.scene = SCENE_SESSION;//分享到微信会话
    // The image URL is the thumbnail source, which ShareRequestTask sizes to 300 by 240 dp.
    startShareThread(shareContent.getImageUrl(), req);
  }

  private void shareText(int shareTo, ShareContent shareContent) {
    String text = shareContent.getContent();

    // new text object
    WXTextObject textObject = new WXTextObject();
    textObject.text = text;

    // new wchat message
    WXMediaMessage msg = new WXMediaMessage();
    msg.mediaObject = textObject;
    msg.description = text;

    // new share request
    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = ShareUtil.appendTimestamp("textshare");
    req.message = msg;
    req.scene = shareTo;

    startShareThread(null, req);
  }

  private void shareImage(int shareTo, ShareContent shareContent) {
    final WXImageObject imageObject = new WXImageObject();
    // The same path is both the shared image and, in ShareRequestTask, the source of the
    // compressed thumbnail.
    imageObject.imagePath = shareContent.getImageUrl();

    final WXMediaMessage wxMediaMessage = new WXMediaMessage();
    wxMediaMessage.mediaObject = imageObject;

    SendMessageToWX.Req req = new SendMessageToWX.Req();
    // This label's prefix is what makes ShareRequestTask pick the image thumbnail recipe.
    req.transaction = ShareUtil.appendTimestamp("imgshareappdata");
    req.message = wxMediaMessage;
    req.scene = shareTo;

    startShareThread(shareContent.getImageUrl(), req);
  }

  private void shareWebpage(int shareTo, ShareContent shareContent) {
    // webpage object
    WXWebpageObject webpage = new WXWebpageObject();
    webpage.webpageUrl = shareContent.getURL();

    // new wechat message
    WXMediaMessage msg = new WXMediaMessage(webpage);
    msg.title = shareContent.getTitle();
    msg.description = shareContent.getContent();

    // share req
    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = ShareUtil.appendTimestamp("webpage");
    req.message = msg;
    req.scene = shareTo;

    // Webpage, music and video shares all take their thumbnail from the content's image URL and
    // get the 90 by 90 PNG crop.
    startShareThread(shareContent.getImageUrl(), req);
  }

  private void shareMusic(int shareTo, ShareContent shareContent) {
    WXMusicObject music = new WXMusicObject();
    music.musicUrl = shareContent.getURL();
    music.musicDataUrl = shareContent.getMusicUrl();

    WXMediaMessage msg = new WXMediaMessage(music);
    msg.title = shareContent.getTitle();
    msg.description = shareContent.getContent();

    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = ShareUtil.appendTimestamp("music");
    req.message = msg;
    req.scene = shareTo;

    startShareThread(shareContent.getImageUrl(), req);
  }

  private void shareVideo(int shareTo, ShareContent shareContent) {
    WXVideoObject videoObj = new WXVideoObject();
    videoObj.videoUrl = shareContent.getURL();

    WXMediaMessage msg = new WXMediaMessage(videoObj);
    msg.title = shareContent.getTitle();
    msg.description = shareContent.getContent();

    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = ShareUtil.appendTimestamp("video");
    req.message = msg;
    req.scene = shareTo;

    startShareThread(shareContent.getImageUrl(), req);
  }

  @Override public void setListener(ShareCallback listener) {
    // volatile because ShareRequestTask reads it from its worker thread. Replacing it affects only
    // reports made after the change.
    shareListener = listener;
  }

  @Override public void onSuccess(int platform) {
    // onSuccess, onCancel and onError forward only when a listener is set; otherwise the result is
    // dropped.
    if (shareListener != null) {
      shareListener.onSuccess(platform);
    }
  }

  @Override public void onCancel(int platform) {
    if (shareListener != null) {
      shareListener.onCancel(platform);
    }
  }

  @Override public void onError(int platform, Exception ex) {
    if (shareListener != null) {
      shareListener.onError(platform, ex);
    }
  }

  /* package */ void notifyError(Exception ex, ShareCallback listener) {
    // Posts to the main looper so the listener's onError runs on the UI thread, even though
    // ShareRequestTask calls this from a worker thread.
    final Handler handler = new Handler(Looper.getMainLooper());
    handler.post(new ShareErrorTask(this, listener, ex));
  }

  /* package */ String describeMediaObject(WXMediaMessage.IMediaObject object) {
    // Each check can overwrite the text built before it, so the last matching type decides. An
    // object matching none of the five checks, null included, yields an empty string.
    String imageDesc = "";
    if (object instanceof WXImageObject) {
      WXImageObject o = (WXImageObject) object;
      // Example: an image object with 2048 bytes of imageData and path /sdcard/a.png gives
      // "imageDataLength: 2048, imagePath: /sdcard/a.png".
      imageDesc = String.format(Locale.ENGLISH, "imageDataLength: %d, imagePath: %s",
          o.imageData == null ? 0 : o.imageData.length, o.imagePath);
    }

    String webpageDesc = imageDesc;
    if (object instanceof WXWebpageObject) {
      WXWebpageObject o = (WXWebpageObject) object;
      webpageDesc = String.format(Locale.ENGLISH, "url: %s", o.webpageUrl);
    }

    String musicDesc = webpageDesc;
    if (object instanceof WXMusicObject) {
      WXMusicObject o = (WXMusicObject) object;
      musicDesc = String.format(Locale.ENGLISH, "url: %s", o.musicUrl);
    }

    String videoDesc = musicDesc;
    if (object instanceof WXVideoObject) {
      WXVideoObject o = (WXVideoObject) object;
      videoDesc = String.format(Locale.ENGLISH, "url: %s", o.videoUrl);
    }

    if (object instanceof WXTextObject) {
      WXTextObject o = (WXTextObject) object;
      videoDesc = String.format(Locale.ENGLISH, "text: %s", o.text);
    }

    return videoDesc;
  }
}
