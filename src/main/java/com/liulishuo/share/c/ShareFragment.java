/*
 * Ties a share manager's cleanup to the lifetime of its host activity. A static entry point walks
 * the context chain to a FragmentActivity, adds a headless ShareFragment synchronously and gives
 * it a weak reference to the manager. When the fragment is destroyed, it calls release on
 * whichever manager is still reachable. If no FragmentActivity is found, no fragment is added and
 * release is not triggered from here.
 */
package com.liulishuo.share.c;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.liulishuo.share.weibo.WeiboShareManager;
import com.liulishuo.share.wechat.WechatShareManager;

import java.lang.ref.WeakReference;

public class ShareFragment extends Fragment {
    /**
     * Held weakly so the fragment does not keep the manager alive; if the manager has been
     * collected first, onDestroy just skips it.
     */
    private WeakReference<WechatShareManager> wechatShareRef;
    private WeakReference<WeiboShareManager> weiboShareRef;

    private void holdWeiboShare(WeiboShareManager weiboShare) {
        weiboShareRef = new WeakReference<>(weiboShare);
    }

    private void holdWechatShare(WechatShareManager wechatShare) {
        wechatShareRef = new WeakReference<>(wechatShare);
    }

    /**
     * Unwraps ContextWrapper layers through getBaseContext until a FragmentActivity appears, and
     * returns null once it reaches a context that is neither.
     */
    public static FragmentActivity findFragmentActivity(Context context) {
        while (!(context instanceof FragmentActivity)) {
            if (context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            } else {
                return null;
            }
        }
        return (FragmentActivity) context;
    }

    @Override
    public void onDestroy() {
        // The referent is fetched again after the check because it can be cleared between the two
        // get calls, which is what the inner null check covers.
        if(wechatShareRef != null && wechatShareRef.get() != null) {
            final WechatShareManager wechatShareManager = wechatShareRef.get();
            if(wechatShareManager != null) {
                wechatShareManager.release();
            }
        }

        if(weiboShareRef != null && weiboShareRef.get() != null) {
            final WeiboShareManager weiboShare = weiboShareRef.get();
            if(weiboShare != null) {
                weiboShare.release();
            }
        }
        super.onDestroy();
    }

    public static void shareWechat(Context context, WechatShareManager wechatShare) {
        FragmentActivity findFragmentActivity = findFragmentActivity(context);
        if (findFragmentActivity == null) {
            return;
        }
        ShareFragment shareFragment = new ShareFragment();
        FragmentManager fragmentManager = findFragmentActivity.getSupportFragmentManager();
        // commitNowAllowingStateLoss adds the fragment immediately and does not throw if the
        // activity has already saved its state; each call adds another fragment under the same
        // tag.
        fragmentManager.beginTransaction().add(shareFragment, "WechatShare").commitNowAllowingStateLoss();
        // The reference is attached after the commit; it only has to be set before onDestroy runs.
        shareFragment.holdWechatShare(wechatShare);
    }

    public static void shareWeibo(Context context, WeiboShareManager weiboShare) {
        FragmentActivity findFragmentActivity = findFragmentActivity(context);
        if (findFragmentActivity == null) {
            return;
        }
        ShareFragment shareFragment = new ShareFragment();
        FragmentManager fragmentManager = findFragmentActivity.getSupportFragmentManager();
        fragmentManager.beginTransaction().add(shareFragment, "WeiboShare").commitNowAllowingStateLoss();
        shareFragment.holdWeiboShare(weiboShare);
    }
}
