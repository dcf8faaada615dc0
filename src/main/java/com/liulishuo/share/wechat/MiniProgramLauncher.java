package com.liulishuo.share.wechat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class MiniProgramLauncher {

  private static final String ACTION_CALLBACK = "action.mini.program.callback";
  private static final String EXTRA_DATA_KEY = "extra.key.extra.data";

  private Context mContext;
  private IWXAPI wxApi;
  private LocalBroadcastManager localBroadcastManager;
  /*package*/ BroadcastReceiver callbackReceiver;

  public interface LaunchCallback {
    /**
     * on callback
     *
     * @param extData data the mini-program callbacks to the 3rd party app
     */
    void onResult(@Nullable String extData);
  }

  public static void sendCallbackBroadcast(Context context, @Nullable String extData) {
    Intent intent = new Intent(ACTION_CALLBACK);
    intent.putExtra(EXTRA_DATA_KEY, extData);
    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
    localBroadcastManager.sendBroadcast(intent);
  }

  public MiniProgramLauncher(Context context, IWXAPI wxApi) {
    this.mContext = context;
    this.wxApi = wxApi;
  }

  private LocalBroadcastManager getLocalBroadcastManager() {
    if (localBroadcastManager == null) {
      localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
    }
    return localBroadcastManager;
  }

  /**
   * clear
   */
  public void release() {
    if (localBroadcastManager != null && callbackReceiver != null) {
      localBroadcastManager.unregisterReceiver(callbackReceiver);
      callbackReceiver = null;
    }
    localBroadcastManager = null;
    mContext = null;
  }

  /**
   * launch wechat mini-program
   *
   * @param userName the origin id of the mini-program as required by wechat
   * @param path the path of the mini-program, started from root, may be empty
   * @param programType one of {@link WXLaunchMiniProgram.Req#MINIPROGRAM_TYPE_RELEASE},
   * {@link WXLaunchMiniProgram.Req#MINIPROGRAM_TYPE_TEST},
   * {@link WXLaunchMiniProgram.Req#MINIPROGRAM_TYPE_PREVIEW},
   * @param callback the callback for miniprogram to pass data back to app.
   */
  public void launchMiniProgram(
      @NonNull String userName, @Nullable String path,
      int programType, @Nullable LaunchCallback callback) {
    LocalBroadcastManager broadcastManager = getLocalBroadcastManager();
    if (callbackReceiver != null) {
      broadcastManager.unregisterReceiver(callbackReceiver);
      callbackReceiver = null;
    }

    if (callback != null) {
      callbackReceiver =
          new MiniProgramCallbackReceiver(MiniProgramLauncher.this, broadcastManager, callback);

      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction(ACTION_CALLBACK);
      broadcastManager.registerReceiver(callbackReceiver, intentFilter);
    }

    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
    req.userName = userName;
    if (!TextUtils.isEmpty(path)) req.path = path;
    req.miniprogramType = programType;
    wxApi.sendReq(req);
  }
}
