// Stand-in for the Weibo open SDK 4.x (com.sina.weibo.sdk), which no registry serves. A share goes to the Weibo
// app's composer with the text and image; Weibo answers by starting the sharing activity again with
// "_weibo_resp_errcode" (0 done, 1 cancelled, 2 failed), which doResultIntent hands to the callback.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;

public class WbShareHandler {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final String ACTION_SHARE = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";
    public static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";

    private final Activity activity;
    private String appKey;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        appKey = WbSdk.authInfo().getAppKey();
        return true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (appKey == null) {
            throw new IllegalStateException("registerApp was not called");
        }
        Intent intent = new Intent(ACTION_SHARE).setPackage(WEIBO_PACKAGE)
                .putExtra("_weibo_appKey", appKey)
                .putExtra("_weibo_appPackage", activity.getPackageName())
                .putExtra("_weibo_token", AccessTokenKeeper.readAccessToken(activity).getToken());
        if (message.textObject != null) {
            intent.putExtra("_weibo_message_text", message.textObject.text);
        }
        if (message.imageObject != null) {
            intent.putExtra("_weibo_message_image", message.imageObject.imageData);
        }
        activity.startActivity(intent);
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || callback == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
            return;
        }
        switch (intent.getIntExtra(EXTRA_ERR_CODE, -1)) {
            case 0:
                callback.onWbShareSuccess();
                break;
            case 1:
                callback.onWbShareCancel();
                break;
            default:
                callback.onWbShareFail();
                break;
        }
    }
}
