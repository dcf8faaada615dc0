/*
 * Turns the SDK's share outcome into a toast on the manager's context and, if one is set, a call
 * to the manager's ShareCallback.
 */
package com.liulishuo.share.qq;

import com.liulishuo.share.R;
import com.liulishuo.share.c.ShareUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

class ShareUiListener implements IUiListener {
    final QqShareManager manager;

    ShareUiListener(QqShareManager qqShareManager) {
        manager = qqShareManager;
    }

    @Override
    public void onComplete(Object response) {
        ShareUtil.showToast(manager.getContext(), R.string.share_success);
        if (manager.callback != null) {
            manager.callback.onSuccess(2);
        }
    }

    @Override
    public void onError(UiError e) {
        ShareUtil.showToast(manager.getContext(), R.string.share_failed);
        if (manager.callback != null) {
            // The SDK's error detail becomes the message of a RuntimeException; every outcome
            // passes 2 as the first callback argument.
            manager.callback.onError(2, new RuntimeException(e.errorDetail));
        }
    }

    @Override
    public void onCancel() {
        ShareUtil.showToast(manager.getContext(), R.string.share_cancel);
        if (manager.callback != null) {
            manager.callback.onCancel(2);
        }
    }
}
