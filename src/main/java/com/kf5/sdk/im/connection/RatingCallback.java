/*
 * Turns the result of a rating submission into a system message shown in the chat. Status zero
 * picks the localized success text, and any other status picks the failure text. The message is
 * built as a system message, wrapped in a list and handed to the view's history display.
 */
package com.kf5.sdk.im.connection;

import android.os.RemoteException;
import android.util.Log;

import com.kf5.im.aidl.IPCCallBack;
import com.kf5.sdk.R;
import com.kf5.sdk.im.entity.IMMessageBuilder;

class RatingCallback extends IPCCallBack.Stub {
    final ConnectionControllerImpl controller;

    RatingCallback(ConnectionControllerImpl controller) {
        this.controller = controller;
    }

    @Override
    public void onResult(int statusCode, String result) throws RemoteException {
        // The raw result is logged with android.util.Log under a fixed tag instead of through
        // LogUtils.
        Log.i("D/OkHttp", result);
        String message;
        if (statusCode == 0) {
            message = this.controller.getView().getContext().getString(R.string.kf5_rating_successfully);
        } else {
            message = this.controller.getView().getContext().getString(R.string.kf5_rating_failed);
        }
        this.controller.getView().showHistoryMessages(IMMessageBuilder.addIMMessageToList(IMMessageBuilder.buildSystemMessage(message)));
    }
}
