/*
 * Bridges the app and the Weibo SDK for one share. onCreate reads the ShareContent, then shares at
 * once if a valid token is stored, or else runs SSO authorization, whose success saves the token
 * and calls startShare. startShare picks a text path or an image-loading path by share way; image
 * loads run on a worker thread and return to the main looper before shareToWeibo. SDK share
 * results arrive through onNewIntent and are sent to ShareCallbackManager before the activity
 * finishes.
 */
package com.liulishuo.share.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.liulishuo.share.R;
import com.liulishuo.share.c.ShareCallbackManager;
import com.liulishuo.share.model.ShareContent;
import com.liulishuo.thanossdk.ActivityEventDispatcher;
import com.liulishuo.thanossdk.utils.TimeUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

import java.util.UUID;

/**
 * 处理微博授权与分享回调的 Activity
 */
public class WeiboActionActivity extends Activity implements WbShareCallback,
    WbAuthListener {

  public static final String TAG = "WeiboActionActivity";
  private WbShareHandler shareHandler;

  /**
   * The same key is used for the launching intent extra and the saved-instance bundle, so a
   * recreated activity restores the same content.
   */
  private static final String EXTRA_SHARE_CONTENT = "param_share_content";
  /**
   * Result code set for the caller when authorization fails.
   */
  private static final int RESULT_FAILURE = 2;

  private ShareContent shareContent;
  private SsoHandler ssoHandler;
  /**
   * Held so onDestroy can detach this activity from the proxy that the SDK keeps.
   */
  private WeiboAuthListenerProxy authListener;

  private void startAuthorize() {
    Log.i(TAG, "getWeiboAuth: ");
    // Kept in a field because onActivityResult must forward the SSO result to this same handler.
    ssoHandler = new SsoHandler(this);
    authListener = new WeiboAuthListenerProxy();
    authListener.setListener(this);
    ssoHandler.authorize(authListener);
  }

  void startShare() {
    Log.i(TAG, "startShareWeibo: ");
    // 判断是否符合分享要求，如果符合则进行分享，不符合，则关闭当前activity
    if (shareContent == null) {
      finish();
      return;
    }
    // registerApp runs before any of the share paths below use shareHandler.
    shareHandler.registerApp();
    // Share way 1 sends text and 2 loads the image, then sends text and image. Way 3 takes the
    // same image-loading route through ImageLoadTask, and way 4 throws IllegalStateException. Any
    // other value throws IllegalArgumentException.
    switch (shareContent.getShareWay()) {
      case 1:
        shareTextOnly(shareContent);
        break;

      case 2:
        shareWithImage(shareContent);
        break;

      case 3:
        shareWebpage(shareContent);
        break;

      case 4:
        throwMusicNotSupported(shareContent);
        break;

      default:
        throw new IllegalArgumentException("unknown share way: " + shareContent.getShareWay());
    }
  }

  private void shareWithImage(ShareContent shareContent) {
    // The handler is bound to the main looper so the worker thread can post the finished share
    // back to the UI thread.
    Handler handler = new Handler(Looper.getMainLooper());
    new Thread(new ImageLoadRunnable(this, shareContent, handler)).start();
  }

  private void shareTextOnly(ShareContent shareContent) {
    // A null bitmap means shareToWeibo attaches no image.
    shareToWeibo(shareContent.getContent(), null);
  }

  private void shareWebpage(ShareContent shareContent) {
    Handler handler = new Handler(Looper.getMainLooper());
    new Thread(new ImageLoadTask(this, shareContent, handler)).start();
  }

  /**
   * Builds a WeiboMultiMessage with only the parts present: text when content is non-empty and an
   * image when bitmap is non-null. With neither, an empty message is still passed to shareMessage.
   */
  void shareToWeibo(String content, Bitmap bitmap) {
    Log.i(TAG, "allInOneShare: ");
    WeiboMultiMessage mMultiMessage = new WeiboMultiMessage();
    if (!TextUtils.isEmpty(content)) {
      TextObject textObject = new TextObject();
      textObject.text = content;
      mMultiMessage.textObject = textObject;
    }

    if (bitmap != null) {
      ImageObject imageObject = new ImageObject();
      imageObject.setImageObject(bitmap);
      mMultiMessage.imageObject = imageObject;
    }

    shareHandler.shareMessage(mMultiMessage, false);
  }

  @Override
  public void cancel() {
    // This is the authorization-cancel callback; it finishes without sending a result here, so
    // only onDestroy's -3 is reported.
    Log.i(TAG, "cancel: ");
    finish();
  }

  @Override
  public void onWbShareSuccess() {
    Log.i(TAG, "onWbShareSuccess: ");
    Toast.makeText(this, getString(R.string.share_success), Toast.LENGTH_SHORT).show();
    // Codes sent to ShareCallbackManager from this class: 0 success, -2 cancel, -1 failure, and -3
    // from onDestroy.
    ShareCallbackManager.sendResult(this, 0);
    finish();
  }

  @Override
  public void onWbShareCancel() {
    Log.i(TAG, "onWbShareCancel: ");
    Toast.makeText(this, getString(R.string.share_cancel), Toast.LENGTH_SHORT).show();
    ShareCallbackManager.sendResult(this, -2);
    finish();
  }

  @Override
  public void onWbShareFail() {
    Log.i(TAG, "onWbShareFail: ");
    Toast.makeText(this, getString(R.string.share_failed), Toast.LENGTH_SHORT).show();
    ShareCallbackManager.sendResult(this, -1);
    finish();
  }

  @Override
  public void finish() {
    super.finish();
    // Zero animation ids turn off the exit transition.
    overridePendingTransition(0, 0);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (ssoHandler != null) {
      // Set only by startAuthorize, so share flows that had a stored token skip this.
      ssoHandler.authorizeCallBack(requestCode, resultCode, data);
    }
  }

  @Override
  protected void onCreate(@Nullable final Bundle savedInstanceState) {
    // Page id of the form localClassName#hashCode#random UUID, distinct per instance and passed
    // with every lifecycle notification below.
    thanos_random_page_id_activity_sakurajiang = getLocalClassName() + "#"+ hashCode() +"#" + UUID.randomUUID().toString();
    ActivityEventDispatcher.INSTANCE.notifyActivityCreated(this, TimeUtils.INSTANCE.currentTimeMicros(),thanos_random_page_id_activity_sakurajiang);
    super.onCreate(savedInstanceState);
    Log.i(TAG, "onCreate: ");
    shareHandler = new WbShareHandler(this);
    shareContent = (ShareContent) getIntent().getSerializableExtra(EXTRA_SHARE_CONTENT);

    // 处理被系统回收的情况
    if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_SHARE_CONTENT)) {
      shareContent = (ShareContent) savedInstanceState.getSerializable(EXTRA_SHARE_CONTENT);
    }

    Oauth2AccessToken token = AccessTokenKeeper.readAccessToken(this);
    // A stored, unexpired token skips authorization; otherwise startShare runs from
    // SaveTokenAndShareRunnable once SSO succeeds.
    if (token != null && token.isSessionValid()) {
      startShare();
    } else {
      startAuthorize();
    }
  }

  @Override
  protected void onDestroy() {
    // Sent on every destroy, after whatever result a share callback already sent.
    ShareCallbackManager.sendResult(this, -3);
    if (authListener != null) {
      // Detaching stops SDK callbacks that arrive after destruction from reaching this activity.
      authListener.setListener(null);
    }
    super.onDestroy();
    ActivityEventDispatcher.INSTANCE.notifyActivityDestroyed(this, TimeUtils.INSTANCE.currentTimeMicros(),thanos_random_page_id_activity_sakurajiang);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // The Weibo client returns the share result in a new intent, and doResultIntent reports it to
    // this activity's WbShareCallback methods.
    shareHandler.doResultIntent(intent, this);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Only non-null content is saved, so containsKey in onCreate is false when there was nothing
    // to restore.
    if (shareContent != null) {
      outState.putSerializable(EXTRA_SHARE_CONTENT, shareContent);
    }
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    // Same save for the persistable-bundle variant of the callback.
    if (shareContent != null) {
      outState.putSerializable(EXTRA_SHARE_CONTENT, shareContent);
    }
    super.onSaveInstanceState(outState, outPersistentState);
  }

  /**
   * Static entry point; the Serializable ShareContent travels as an extra under
   * EXTRA_SHARE_CONTENT.
   */
  public static void start(Context context, ShareContent shareContent) {
    Intent intent = new Intent(context, WeiboActionActivity.class);
    intent.putExtra(EXTRA_SHARE_CONTENT, shareContent);
    context.startActivity(intent);
  }

  private void throwMusicNotSupported(ShareContent shareContent) {
    throw new IllegalStateException("\u5fae\u535a\u6682\u4e0d\u652f\u6301\u5206\u4eab\u97f3\u4e50");
  }

  @Override
  public void onSuccess(Oauth2AccessToken token) {
    Log.i(TAG, "onSuccess: ");
    // Posted to the UI thread so the token write and share start run there, whatever thread the
    // SDK called from.
    runOnUiThread(new SaveTokenAndShareRunnable(this, token));
  }

  @Override
  public void onFailure(WbConnectErrorMessage errorMessage) {
    Log.i(TAG, "onFailure: ");
    Toast.makeText(this, errorMessage.getErrorMessage(), Toast.LENGTH_LONG).show();
    // Finishes with RESULT_FAILURE after showing the SDK's error text.
    setResult(RESULT_FAILURE);
    finish();
  }

  //忽略 Back 键
  @Override
  public void onBackPressed() {
  }

  /**
   * Assigned in onCreate and read by each lifecycle notification.
   */
  public String thanos_random_page_id_activity_sakurajiang;
  @Override
  protected void onPause() {
    super.onPause();
    ActivityEventDispatcher.INSTANCE.notifyActivityPaused(this, TimeUtils.INSTANCE.currentTimeMicros(),thanos_random_page_id_activity_sakurajiang);
  }

  @Override
  protected void onRestart() {
    // Reported as started before super.onRestart, while the other hooks report after their super
    // call.
    ActivityEventDispatcher.INSTANCE.notifyActivityStarted(this, TimeUtils.INSTANCE.currentTimeMicros(),thanos_random_page_id_activity_sakurajiang);
    super.onRestart();
  }

  @Override
  protected void onResume() {
    super.onResume();
    ActivityEventDispatcher.INSTANCE.notifyActivityResumed(this, TimeUtils.INSTANCE.currentTimeMicros(),thanos_random_page_id_activity_sakurajiang);
  }

  @Override
  protected void onStop() {
    super.onStop();
    ActivityEventDispatcher.INSTANCE.notifyActivityStopped(this, TimeUtils.INSTANCE.currentTimeMicros(),thanos_random_page_id_activity_sakurajiang);
  }
}
