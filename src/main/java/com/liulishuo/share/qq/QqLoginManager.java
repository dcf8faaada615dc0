/*
 * Starts a QQ login with the app id from ShareConfig and sends the result to a LoginUiListener it
 * creates for each login call. When QQ is not installed, the login starts directly on the context,
 * which must then be an Activity. Otherwise the manager registers itself in a static map under a
 * random key and starts the transparent TencentResultActivity, which looks it up, calls startLogin
 * and forwards the activity result. The Tencent instance exists only when the app id is non-empty,
 * so login needs a configured id.
 */
package com.liulishuo.share.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.liulishuo.share.ShareConfig;
import com.liulishuo.share.model.LoginListener;
import com.liulishuo.share.model.LoginProvider;
import com.tencent.connect.auth.AuthAgent;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.UUID;

public class QqLoginManager implements LoginProvider {
    private static final String TAG = "QQLoginManager";
    /**
     * Random per-instance key that TencentResultActivity uses to find this manager in
     * loginHandlers.
     */
    private String loginKey;

    private static HashMap<String, QqLoginManager> loginHandlers = new HashMap<>();
    Tencent tencent;

    Context mContext;
    private String appId;

    private IUiListener uiListener;
    protected LoginListener loginListener;

    public QqLoginManager(Context context) {
        loginKey = UUID.randomUUID().toString();

        this.mContext = context;
        ShareConfig config = ShareConfig.getInstance();
        appId = config.getQqAppId();
        if (!TextUtils.isEmpty(appId)) {
            tencent = Tencent.createInstance(appId, context);
        }
    }

    static HashMap<String, QqLoginManager> getLoginHandlers() {
        return loginHandlers;
    }

    /**
     * Reads a private field of the Tencent instance, then a private field of that object, and
     * calls releaseResource on the AuthAgent found there; any failure in these lookups is only
     * logged.
     */
    final void releaseUiListener() {
        try {
            Field declaredField = Tencent.class.getDeclaredField("a");
            declaredField.setAccessible(true);
            Object o = declaredField.get(tencent);
            declaredField = com.tencent.connect.auth.c_2.class.getDeclaredField("a");
            declaredField.setAccessible(true);
            AuthAgent authAgent = (AuthAgent) declaredField.get(o);
            authAgent.releaseResource();
        } catch (Exception e) {
            Log.e(TAG, "releaseIUiListener", e);
        }
    }

    @Override
    public void login(LoginListener listener) {
        loginListener = listener;

        uiListener = new LoginUiListener(this);

        if (!tencent.isQQInstalled(mContext)) {
            startLogin((Activity) mContext);
            return;
        }
        getLoginHandlers().put(loginKey, this);
        Intent intent = new Intent(mContext, TencentResultActivity.class);
        intent.putExtra(TencentResultActivity.loginIdExtra, loginKey);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    void startLogin(Activity activity) {
        // A valid existing session is logged out first, so each call asks for a new authorization
        // with scope all.
        if (tencent.isSessionValid()) {
            tencent.logout(activity);
        }
        tencent.login(activity, "all", uiListener);
    }

    IUiListener getUiListener() {
        return uiListener;
    }
}
