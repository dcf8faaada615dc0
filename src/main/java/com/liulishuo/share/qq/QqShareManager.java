/*
 * Builds a QQ share request as a Bundle from ShareContent and hands it to the Tencent SDK, with
 * results going to a ShareUiListener that calls the caller's ShareCallback. share picks a builder
 * by type, and each builder fills the Bundle and calls dispatchShare, which stores it in
 * shareParams. If QQ is not installed, the request is sent at once from the current activity.
 * Otherwise the manager is put in a static map under its random key and TencentResultActivity is
 * started; that activity calls launchShareToQq and later feeds the activity result back through
 * getUiListener.
 */
package com.liulishuo.share.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.liulishuo.share.ShareConfig;
import com.liulishuo.share.c.ShareCallback;
import com.liulishuo.share.model.ShareContent;
import com.liulishuo.share.model.ShareProvider;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.UUID;

/**
 * QQ 分享
 */
public class QqShareManager implements ShareProvider {
    /**
     * 文字, URL
     */
    public static final int TYPE_TEXT_WEB = 0;
    /**
     * 音乐
     */
    public static final int TYPE_MUSIC = 1;
    /***
     * 本地图片分享
     */
    public static final int TYPE_IMAGE = 2;
    /**
     * 本地图片分享到QZone
     */
    public static final int TYPE_IMAGE_QZONE = 3;
    /**
     * 本地图片分享到好友
     */
    public static final int TYPE_IMAGE_FRIENDS = 4;
    /**
     * 网页分享到QZone
     */
    public static final int TYPE_WEB_QZONE = 5;
    /**
     * 网页分享到好友
     */
    public static final int TYPE_WEB_FRIENDS = 6;
    /**
     * Managers waiting for TencentResultActivity, keyed by shareKey; the activity removes an entry
     * once it has delivered the result.
     */
    private static HashMap<String, QqShareManager> activeShares = new HashMap<>();
    private String shareKey;
    /**
     * Held weakly, so getContext returns null once the context is collected, and share then does
     * nothing.
     */
    private WeakReference<Context> mContext;
    private Tencent tencent;
    private QQShare qqShare;
    private final IUiListener uiListener;

    private String appId;

    /**
     * Last Bundle built by dispatchShare; launchShareToQq reads it, so it must be set before that
     * call.
     */
    private Bundle shareParams;

    ShareCallback callback;

    @SuppressFBWarnings("ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
    public QqShareManager(Context context) {
        shareKey = UUID.randomUUID().toString();
        this.uiListener = new ShareUiListener(this);
        this.mContext = new WeakReference<>(context);
        ShareConfig config = ShareConfig.getInstance();
        appId = config.getQqAppId();
        // Without a QQ app id, both tencent and qqShare stay null.
        if (!TextUtils.isEmpty(appId)) {
            tencent = Tencent.createInstance(appId, context);
            qqShare = new QQShare(context, tencent.getQQToken());
        }
    }

    final Context getContext() {
        return mContext.get();
    }

    static HashMap<String, QqShareManager> getActiveShares() {
        return activeShares;
    }

    void launchShareToQq(Activity activity) {
        // Does nothing when no app id was configured, since qqShare is then null.
        if (qqShare != null)
        qqShare.shareToQQ(activity, shareParams, uiListener);
    }

    IUiListener getUiListener() {
        return uiListener;
    }

    private void shareWebPage(Activity activity, ShareContent shareContent) {
        Bundle params = new Bundle();
        params.putString("title", shareContent.getTitle());
        params.putString("targetUrl", shareContent.getURL());
        params.putString("summary", shareContent.getContent());
        params.putInt("req_type", 2);
        // remote images are passed by URL, anything else as a local path
        if (!TextUtils.isEmpty(shareContent.getImageUrl())) {
            if (shareContent.getImageUrl().startsWith("http")) {
                params.putString("imageUrl", shareContent.getImageUrl());
            } else {
                params.putString("imageLocalUrl", shareContent.getImageUrl());
            }
        }

        // Only this builder, used for TYPE_MUSIC, adds the audio URL.
        params.putString("audio_url", shareContent.getMusicUrl());

        dispatchShare(activity, params);

    }

    private void shareWebPageToZone(Activity activity, ShareContent shareContent, int type) {
        Bundle params = new Bundle();
        params.putString("title", shareContent.getTitle());
        params.putString("targetUrl", shareContent.getURL());
        params.putString("summary", shareContent.getContent());
        params.putInt("req_type", 1);
        // remote images are passed by URL, anything else as a local path
        if (!TextUtils.isEmpty(shareContent.getImageUrl())) {
            if (shareContent.getImageUrl().startsWith("http")) {
                params.putString("imageUrl", shareContent.getImageUrl());
            } else {
                params.putString("imageLocalUrl", shareContent.getImageUrl());
            }
        }

        // Any other type, such as the -1 passed by shareWebPageDefault, leaves cflag unset.
        if (type == QqShareManager.TYPE_WEB_QZONE) {
            params.putInt("cflag", 1);
        } else if (type == QqShareManager.TYPE_WEB_FRIENDS) {
            params.putInt("cflag", 2);
        }
        dispatchShare(activity, params);
    }

    private void shareImage(Activity activity, ShareContent shareContent, int type) {
        Bundle params = new Bundle();
        // The image is always sent as a local path here, with no http check, and plain TYPE_IMAGE
        // sets no cflag.
        params.putString("imageLocalUrl", shareContent.getImageUrl());
        if (type == QqShareManager.TYPE_IMAGE_QZONE) {
            params.putInt("cflag", 2);
        } else if (type == QqShareManager.TYPE_IMAGE_FRIENDS) {
            params.putInt("cflag", 1);
        }
        params.putInt("req_type", 5);
        dispatchShare(activity, params);
    }

    private void shareWebPageDefault(final Activity activity, ShareContent shareContent) {
        shareWebPageToZone(activity, shareContent, -1);
    }

    private void dispatchShare(Activity activity, Bundle params) {
        shareParams = params;
        // When QQ is absent, the SDK is called directly from this activity and the manager is not
        // registered in activeShares.
        if (!tencent.isQQInstalled(activity)) {
            launchShareToQq(activity);
            return;
        }
        getActiveShares().put(shareKey, this);
        Intent intent = new Intent(activity, TencentResultActivity.class);
        intent.putExtra(TencentResultActivity.shareIdExtra, shareKey);
        activity.startActivity(intent);
    }

    @Override
    public void share(ShareContent shareContent, int type) {
        // Returns without sharing once the weakly held context is gone; otherwise the context is
        // cast to Activity, so it must be one.
        if (getContext() == null) {
            return;
        }
        switch (type) {
            // Plain text or web shares go through shareWebPageToZone with type -1, so no cflag is
            // set.
            case TYPE_TEXT_WEB:
                shareWebPageDefault((Activity) mContext.get(), shareContent);
                break;
            case TYPE_MUSIC:
                shareWebPage((Activity) mContext.get(), shareContent);
                break;
            case TYPE_IMAGE:
            case TYPE_IMAGE_QZONE:
            case TYPE_IMAGE_FRIENDS:
                shareImage((Activity) mContext.get(), shareContent, type);
                break;
            case TYPE_WEB_QZONE:
                shareWebPageToZone((Activity) mContext.get(), shareContent, QqShareManager.TYPE_WEB_QZONE);
                break;
            case TYPE_WEB_FRIENDS:
                shareWebPageToZone((Activity) mContext.get(), shareContent, QqShareManager.TYPE_WEB_FRIENDS);
                break;
            // Unknown types are ignored and no callback fires.
            default:
                break;
        }
    }

    @Override
    public void setListener(ShareCallback listener) {
        this.callback = listener;
    }
}
