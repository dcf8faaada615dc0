/*
 * Invisible go-between activity for QQ share and login. It is started with a share or login key,
 * looks up the waiting manager in the matching static map, starts the SDK call from itself, and
 * passes the SDK's activity result back to that manager's listener. A share key is checked before
 * a login key. The activity finishes when no manager is found or once the result is forwarded.
 * Lifecycle callbacks also report events, with a per-instance page id, to an activity event
 * dispatcher.
 */
package com.liulishuo.share.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.liulishuo.thanossdk.ActivityEventDispatcher;
import com.liulishuo.thanossdk.utils.TimeUtils;
import com.tencent.tauth.Tencent;

import java.util.HashMap;
import java.util.UUID;

/**
 * WARNING:This class has to be registered in AndroidManifest.
 */
public class TencentResultActivity extends Activity {

    private String shareId;
    private String loginId;
    public static final String shareIdExtra = "key_share_id";
    public static final String loginIdExtra = "key_login_id";
    /**
     * Page id built in onCreate from the class name, hash code and a random UUID, so each instance
     * reports under its own id.
     */
    public String thanos_random_page_id_activity_sakurajiang;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the share key is set but its manager is gone, control falls through to the login
        // check.
        if (!TextUtils.isEmpty(shareId)) {
            HashMap<String, QqShareManager> activeShares = QqShareManager.getActiveShares();

            QqShareManager qqShareManager = activeShares.get(shareId);
            if (qqShareManager != null) {
                Tencent.onActivityResultData(requestCode, resultCode, data, qqShareManager.getUiListener());
                // The entry is removed after forwarding, so a second result for the same key is
                // not delivered and the static map no longer holds the manager.
                activeShares.remove(shareId);
                finish();
                return;
            }
        }

        if (!TextUtils.isEmpty(loginId)) {
            HashMap<String, QqLoginManager> loginHandlers = QqLoginManager.getLoginHandlers();
            QqLoginManager qqLoginManager = loginHandlers.get(loginId);
            if (qqLoginManager != null) {
                Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginManager.getUiListener());
                loginHandlers.remove(loginId);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        thanos_random_page_id_activity_sakurajiang = getLocalClassName() + "#" + hashCode() + "#" + UUID.randomUUID().toString();
        // The page id is built first because every lifecycle report, starting with this one,
        // passes it.
        ActivityEventDispatcher.INSTANCE.notifyActivityCreated(this, TimeUtils.INSTANCE.currentTimeMicros(), thanos_random_page_id_activity_sakurajiang);
        super.onCreate(savedInstanceState);
        shareId = getIntent().getStringExtra(shareIdExtra);
        loginId = getIntent().getStringExtra(loginIdExtra);
        if (!TextUtils.isEmpty(shareId)) {
            QqShareManager qqShareManager = QqShareManager.getActiveShares().get(shareId);
            if (qqShareManager != null) {
                qqShareManager.launchShareToQq(this);
                return;
            }
        }
        if (!TextUtils.isEmpty(loginId)) {
            QqLoginManager qqLoginManager = QqLoginManager.getLoginHandlers().get(loginId);
            if (qqLoginManager != null) {
                qqLoginManager.startLogin(this);
                return;
            }
        }
        // Reached when neither key maps to a waiting manager, so no SDK call is made and the
        // activity closes.
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        final Window window = getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // Zero window alpha makes this activity invisible to the user.
        windowParams.alpha = 0.0f;
        window.setAttributes(windowParams);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityEventDispatcher.INSTANCE.notifyActivityDestroyed(this, TimeUtils.INSTANCE.currentTimeMicros(), thanos_random_page_id_activity_sakurajiang);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityEventDispatcher.INSTANCE.notifyActivityPaused(this, TimeUtils.INSTANCE.currentTimeMicros(), thanos_random_page_id_activity_sakurajiang);
    }

    @Override
    protected void onRestart() {
        ActivityEventDispatcher.INSTANCE.notifyActivityStarted(this, TimeUtils.INSTANCE.currentTimeMicros(), thanos_random_page_id_activity_sakurajiang);
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityEventDispatcher.INSTANCE.notifyActivityResumed(this, TimeUtils.INSTANCE.currentTimeMicros(), thanos_random_page_id_activity_sakurajiang);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityEventDispatcher.INSTANCE.notifyActivityStopped(this, TimeUtils.INSTANCE.currentTimeMicros(), thanos_random_page_id_activity_sakurajiang);
    }
}
