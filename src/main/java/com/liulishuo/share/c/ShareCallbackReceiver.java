/*
 * One-shot bridge from a share-result broadcast to a ShareCallback, tagged with the caller's
 * request code. On the first broadcast it receives, it maps the error code to onSuccess, onCancel
 * or onError. It then unregisters itself, whether or not a callback was given.
 */
package com.liulishuo.share.c;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/*package*/ final class ShareCallbackReceiver extends BroadcastReceiver {
    /*package*/ final ShareCallback callback;

    /*package*/ final int requestCode;

    /*package*/ final LocalBroadcastManager broadcastManager;

    /*package*/ ShareCallbackReceiver(ShareCallback callback, int requestCode, LocalBroadcastManager broadcastManager) {
        this.callback = callback;
        this.requestCode = requestCode;
        this.broadcastManager = broadcastManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (callback != null) {
            // A missing extra defaults to -1, which equals ERR_EXCEPTION, so an intent without a
            // code is reported as an error.
            int errCode = intent.getIntExtra(ShareCallbackManager.EXTRA_ERR_CODE, -1);
            switch (errCode) {
                case ShareCallbackManager.ErrorCodes.ERR_OK:
                    callback.onSuccess(requestCode);
                    break;

                case ShareCallbackManager.ErrorCodes.ERR_USER_CANCEL:
                    callback.onCancel(requestCode);
                    break;

                case ShareCallbackManager.ErrorCodes.ERR_EXCEPTION:
                    callback.onError(requestCode, new RuntimeException("share exception"));
                    break;

                // Codes other than 0, -2 and -1, such as ERR_SEND_FAILED (-3), reach no callback
                // method, but the receiver is still unregistered below.
                default:
                    break;
            }
        } else {
            Log.d("ShareCallbackManager", "[shareCallback]mShareListener is null");
        }
        // Unregistering here limits the receiver to a single result, so later broadcasts no longer
        // reach this callback.
        broadcastManager.unregisterReceiver(this);

    }
}
