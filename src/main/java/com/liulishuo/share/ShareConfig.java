package com.liulishuo.share;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The app ids the share and login managers read; the app registers them once at start.
 */
public class ShareConfig {
    private static final ShareConfig INSTANCE = new ShareConfig();

    private String appId;
    private String appSecret;
    private String qqAppId;
    private String sinaAppKey;
    private IWXAPI wxApi;

    public static ShareConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the WeChat id and secret, the QQ id and the Weibo key, and registers the app with
     * WeChat.
     */
    public synchronized void register(Context context, String wechatAppId, String wechatAppSecret,
                                      String qqAppId, String sinaAppKey) {
        this.appId = wechatAppId;
        this.appSecret = wechatAppSecret;
        this.qqAppId = qqAppId;
        this.sinaAppKey = sinaAppKey;
        wxApi = null;
        getWxApi(context);
    }

    /** The WeChat API for the registered WeChat id, or null before register. */
    public synchronized IWXAPI getWxApi(Context context) {
        if (wxApi == null && appId != null && !appId.isEmpty()) {
            wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
            wxApi.registerApp(appId);
        }
        return wxApi;
    }

    /** The WeChat app id. */
    public String getAppId() {
        return appId;
    }

    /** The WeChat app secret. */
    public String getAppSecret() {
        return appSecret;
    }

    public String getQqAppId() {
        return qqAppId;
    }

    public String getSinaAppKey() {
        return sinaAppKey;
    }
}
