/*
 * Turns an engine action result into a numeric code for a remote IPC callback. Success maps to 0,
 * failure to -1, and the error string is passed through unchanged.
 */
package com.kf5.sdk.im.service;

import com.kf5.im.aidl.IPCCallBack;
import com.kf5Engine.service.api.ActionCallBack;

class IPCCallBackAdapter implements ActionCallBack {
    final MessageServiceStub stub;
    final IPCCallBack callback;

    IPCCallBackAdapter(MessageServiceStub stub, IPCCallBack callback) {
        this.stub = stub;
        this.callback = callback;
    }

    @Override
    public void onActionResult(ActionResult result, String error) {
        // Any result other than FAILURE keeps the code 0.
        int code = 0;
        switch (result) {
            case SUCCESS:
                break;
            case FAILURE:
                code = -1;
                break;
        }
        try {
            callback.onResult(code, error);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
