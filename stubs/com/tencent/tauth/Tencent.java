// Stand-in for the QQ open SDK (com.tencent.tauth), which no registry serves. Sign-in and share go to
// the QQ app (package com.tencent.mobileqq) as an activity for result; QQ's answer comes back through
// onActivityResultData to the caller's listener: a cancel, an error code, or QQ's JSON response.
// Without the QQ app the calls answer with an error.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.auth.c_2;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String QQ_AGENT = "com.tencent.open.agent.AgentActivity";
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_QQ_SHARE = 10103;

    private static Tencent instance;

    private final c_2 a = new c_2();
    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    /** One instance per app id, as the SDK keeps it. */
    public static synchronized Tencent createInstance(String appId, Context context) {
        if (instance == null || !instance.token.getAppId().equals(appId)) {
            instance = new Tencent(appId);
        }
        return instance;
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public void logout(Context context) {
        token.setOpenId(null);
        token.setAccessToken(null, "0");
    }

    /** Asks the QQ app to sign the user in for this app id and scope. */
    public int login(Activity activity, String scope, IUiListener listener) {
        return login(activity, scope, listener, false);
    }

    /** As above; qrcode asks QQ to offer signing in by scanning a code with another phone. */
    public int login(Activity activity, String scope, IUiListener listener, boolean qrcode) {
        if (!isQQInstalled(activity)) {
            listener.onError(new UiError(-1, "QQ is not installed", null));
            return -1;
        }
        activity.startActivityForResult(loginIntent(scope, listener, qrcode), REQUEST_LOGIN);
        return 0;
    }

    /** The same from a fragment, whose onActivityResult gets QQ's answer. */
    public int login(Fragment fragment, String scope, IUiListener listener, boolean qrcode) {
        if (fragment.getActivity() == null || !isQQInstalled(fragment.getActivity())) {
            listener.onError(new UiError(-1, "QQ is not installed", null));
            return -1;
        }
        fragment.startActivityForResult(loginIntent(scope, listener, qrcode), REQUEST_LOGIN);
        return 0;
    }

    private Intent loginIntent(String scope, IUiListener listener, boolean qrcode) {
        a.hold(listener);
        Bundle params = new Bundle();
        params.putString("client_id", token.getAppId());
        params.putString("scope", scope);
        params.putBoolean("qrcode", qrcode);
        return agentIntent("action_login", params);
    }

    /** Used by QQShare: hands the share to the QQ app. */
    public static boolean startShare(Activity activity, QQToken token, Bundle params, IUiListener listener) {
        Tencent tencent = createInstance(token.getAppId(), activity);
        if (!tencent.isQQInstalled(activity)) {
            listener.onError(new UiError(-1, "QQ is not installed", null));
            return false;
        }
        Bundle extras = new Bundle(params);
        extras.putString("appid", token.getAppId());
        activity.startActivityForResult(agentIntent("action_share", extras), REQUEST_QQ_SHARE);
        return true;
    }

    private static Intent agentIntent(String action, Bundle params) {
        return new Intent().setClassName(QQ_PACKAGE, QQ_AGENT)
                .putExtra("key_action", action)
                .putExtra("key_params", params);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public String getAccessToken() {
        return token.getAccessToken();
    }

    /**
     * Hands the QQ app's answer to a login or share to the listener; false when the request code is
     * not one of QQ's.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE) {
            return false;
        }
        if (listener == null) {
            return true;
        }
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            listener.onCancel();
            return true;
        }
        int code = data.getIntExtra("key_error_code", 0);
        if (code != 0) {
            listener.onError(new UiError(code, data.getStringExtra("key_error_msg"),
                    data.getStringExtra("key_error_detail")));
            return true;
        }
        String response = data.getStringExtra("key_response");
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException | NullPointerException e) {
            listener.onError(new UiError(-4, "bad response", response));
        }
        return true;
    }
}
