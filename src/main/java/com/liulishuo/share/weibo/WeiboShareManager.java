/*
 * Entry point for Weibo sharing. The constructor checks the app key, installs the SDK and passes
 * itself to ShareFragment.shareWeibo. share registers this object with ShareCallbackManager and
 * opens WeiboActionActivity. ShareCallback results that reach this object are forwarded to the
 * caller's listener when one is set.
 */
package com.liulishuo.share.weibo;

import android.content.Context;
import android.text.TextUtils;

import com.liulishuo.share.ShareConfig;
import com.liulishuo.share.c.ShareCallback;
import com.liulishuo.share.c.ShareCallbackManager;
import com.liulishuo.share.c.ShareFragment;
import com.liulishuo.share.model.ShareContent;
import com.liulishuo.share.model.ShareProvider;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

public class WeiboShareManager implements ShareProvider, ShareCallback {

    private ShareCallback listener;
    /**
     * Static, so each new manager overwrites the key for all instances; the findbugs suppression
     * on the constructor covers this write.
     */
    private static String appKey;

    private Context mContext;
    private final AuthInfo authInfo;

    private static final String REDIRECT_URL = "http://www.share-demo.example";
    /**
     * Comma-separated permissions requested at authorization, a wider set than WeiboLoginHelper
     * asks for.
     */
    private static final String SCOPE =
        "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";

    @SuppressFBWarnings("ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
    public WeiboShareManager(Context context) {
        this.mContext = context;
        appKey = ShareConfig.getInstance().getSinaAppKey();
        if (TextUtils.isEmpty(appKey)) {
            throw new IllegalStateException("empty sina app key");
        }
        // 认证
        authInfo = new AuthInfo(context, appKey, REDIRECT_URL, SCOPE);
        WbSdk.install(context, authInfo);
        ShareFragment.shareWeibo(context, this);
    }

    public static final int DEFAULT_FLAG = 0;

    /**
     * 分享
     */
    @Override
    public void share(ShareContent shareContent, int flags) {
        if (listener != null) {
            //注册回调
            ShareCallbackManager.registerCallback(mContext, this, 3);
        }
        // The activity is started even when no listener is set.
        WeiboActionActivity.start(mContext, shareContent);
    }

    @Override
    public void onSuccess(int flagSuccess) {
        if (listener != null) {
            listener.onSuccess(flagSuccess);
        }
    }

    public void release() {
        // After release, every callback is dropped because listener is null.
        mContext = null;
        listener = null;
    }

    @Override
    public void onCancel(int flagCancel) {
        if (listener != null) {
            listener.onCancel(flagCancel);
        }
    }

    @Override
    public void setListener(ShareCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onError(int flagError, Exception e) {
        if (listener != null) {
            listener.onError(flagError, e);
        }
    }
}
