/*
 * Receives WeChat's callbacks into the app. On create and on each new intent it passes the intent
 * to the WeChat API, and onResp routes the response by type. An auth response starts the token and
 * user-info chain through a fresh WechatLogin. A share response is forwarded to
 * ShareCallbackManager as its error code. A mini-program launch response is rebroadcast locally
 * for MiniProgramLauncher's receiver. Each lifecycle step is also reported to
 * ActivityEventDispatcher with an id for this instance.
 */
package com.liulishuo.share.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.liulishuo.share.ShareConfig;
import com.liulishuo.russell.wechat.AuthResponseHandler;
import com.liulishuo.share.c.ShareCallbackManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WechatHandlerActivity extends Activity implements IWXAPIEventHandler {
    private static final int AUTH_REQUEST_TYPE = 1;
    private static final int SHARE_REQUEST_TYPE = 2;
    private static final int CHOOSE_WECHAT_MINIPROGRAM_REQUEST_TYPE = 19;

    /**
     * Built once in onCreate and passed to every lifecycle report, so the reports can be matched
     * to this instance.
     */
    public String thanos_random_page_id_activity_sakurajiang;

    @Override protected void onCreate(Bundle savedInstanceState) {
        {
            // Joins the local class name, this object's hash code and a random UUID with '#', so
            // ids differ between instances even when hash codes match.
            thanos_random_page_id_activity_sakurajiang = getLocalClassName() + "#" + this.hashCode() + "#" + java.util.UUID.randomUUID().toString();
            com.liulishuo.thanossdk.ActivityEventDispatcher.INSTANCE.notifyActivityCreated(this, com.liulishuo.thanossdk.utils.TimeUtils.INSTANCE.currentTimeMicros(), thanos_random_page_id_activity_sakurajiang);
        }
        super.onCreate(savedInstanceState);

        IWXAPI wxApi = ShareConfig.getInstance().getWxApi(getApplicationContext());
        if (wxApi != null) {
            // With a null API the intent is not handled, so none of the callbacks below run.
            wxApi.handleIntent(getIntent(), AuthResponseHandler.INSTANCE.prepend(this));
        }
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so that getIntent below returns the new intent, not the one that
        // created the activity.
        setIntent(intent);

        IWXAPI wxApi = ShareConfig.getInstance().getWxApi(getApplicationContext());
        if (wxApi != null) {
            wxApi.handleIntent(getIntent(), AuthResponseHandler.INSTANCE.prepend(this));
        }
    }

    @Override public void onReq(BaseReq req) {

    }

    @Override public void onResp(BaseResp resp) {
        if (resp.getType() == AUTH_REQUEST_TYPE) {
            // The cast holds because the type check above selected auth responses only.
            String code = ((SendAuth.Resp) resp).code;

            // request user info
            IWXAPI wxApi = ShareConfig.getInstance().getWxApi(getApplicationContext());
            // A fresh instance is enough, because the listener from the login call lives in
            // WechatLogin's static pendingListener.
            WechatLogin wechatLogin = new WechatLogin(wxApi);
            wechatLogin.handleAuthResult(resp.errCode, code);

            // Finishing here does not stop the network chain, which runs on Rx schedulers.
            finish();
        } else if (resp.getType() == SHARE_REQUEST_TYPE) {
            ShareCallbackManager.sendResult(getApplicationContext(), resp.errCode);

            finish();
        } else if (resp.getType() == CHOOSE_WECHAT_MINIPROGRAM_REQUEST_TYPE) {
            // This path does not finish the activity. extMsg may be null and is passed through as
            // it is.
            final WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) resp;
            String extData = launchMiniProgramResp.extMsg;
            MiniProgramLauncher.sendCallbackBroadcast(getApplicationContext(), extData);
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        {
            com.liulishuo.thanossdk.ActivityEventDispatcher.INSTANCE.notifyActivityDestroyed(this, com.liulishuo.thanossdk.utils.TimeUtils.INSTANCE.currentTimeMicros(), thanos_random_page_id_activity_sakurajiang);
        }
    }

    @Override protected void onPause() {
        super.onPause();
        {
            com.liulishuo.thanossdk.ActivityEventDispatcher.INSTANCE.notifyActivityPaused(this, com.liulishuo.thanossdk.utils.TimeUtils.INSTANCE.currentTimeMicros(), thanos_random_page_id_activity_sakurajiang);
        }
    }

    @Override protected void onRestart() {
        {
            // onRestart is reported as a start event, and before super is called.
            com.liulishuo.thanossdk.ActivityEventDispatcher.INSTANCE.notifyActivityStarted(this, com.liulishuo.thanossdk.utils.TimeUtils.INSTANCE.currentTimeMicros(), thanos_random_page_id_activity_sakurajiang);
        }
        super.onRestart();
    }

    @Override protected void onResume() {
        super.onResume();
        {
            com.liulishuo.thanossdk.ActivityEventDispatcher.INSTANCE.notifyActivityResumed(this, com.liulishuo.thanossdk.utils.TimeUtils.INSTANCE.currentTimeMicros(), thanos_random_page_id_activity_sakurajiang);
        }
    }

    @Override protected void onStop() {
        super.onStop();
        {
            com.liulishuo.thanossdk.ActivityEventDispatcher.INSTANCE.notifyActivityStopped(this, com.liulishuo.thanossdk.utils.TimeUtils.INSTANCE.currentTimeMicros(), thanos_random_page_id_activity_sakurajiang);
        }
    }
}
