/*
 * Delivers share results between components through the app-local LocalBroadcastManager: a sender
 * broadcasts an error code, and a registered one-shot receiver maps it onto a ShareCallback.
 * registerCallback must run before sendResult, because a local broadcast sent while no receiver is
 * registered is not queued and is simply lost.
 */
package com.liulishuo.share.c;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ShareCallbackManager {
    /** intent broadcast action name */
    public static final String ACTION_SHARE_CALLBACK = "send share callback message";

    /** extra data key for the result code of the share request*/
    public static final String EXTRA_ERR_CODE = "errCode";

    /** interface class for the error codes of the share request*/
    public interface ErrorCodes {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_EXCEPTION = -1;
        int ERR_SEND_FAILED = -3;
    }

    /**
     * Each call sends one broadcast, and every receiver registered for the action at that moment
     * gets it, so two pending callbacks would both fire on the same result.
     */
    public static void sendResult(Context context , int errorCode) {
        LocalBroadcastManager broadcastManager =
                LocalBroadcastManager.getInstance(context);
        final Intent intent = new Intent(ACTION_SHARE_CALLBACK);
        intent.putExtra(EXTRA_ERR_CODE, errorCode);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Each call registers a new receiver, which stays registered until the first matching
     * broadcast reaches it and then unregisters itself.
     */
    public static void registerCallback(Context context , ShareCallback shareCallback, int requestCode) {
        LocalBroadcastManager broadcastManager =
                LocalBroadcastManager.getInstance(context);
        ShareCallbackReceiver receiver =
                new ShareCallbackReceiver(shareCallback, requestCode, broadcastManager);
        IntentFilter filter = new IntentFilter(ACTION_SHARE_CALLBACK);
        broadcastManager.registerReceiver(receiver, filter);
    }
}
