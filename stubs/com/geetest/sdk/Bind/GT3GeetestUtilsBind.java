// Stand-in for the Geetest captcha SDK (com.geetest.sdk.Bind.GT3GeetestUtilsBind). It keeps the API1
// answer the caller sets and drives the listener as the captcha dialog does: a dialog opens only for a
// successful API1 answer with gt and challenge, otherwise the listener gets an error; closing the dialog
// reports code 1 (closed by the user). No captcha is ever solved here: nothing calls gt3GetDialogResult.
package com.geetest.sdk.Bind;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

public class GT3GeetestUtilsBind {
    private JSONObject api1;
    private GT3GeetestBindListener listener;
    private boolean dialogOpen;

    public GT3GeetestUtilsBind(Context context) { }

    public void gtSetApi1Json(JSONObject json) {
        api1 = json;
    }

    public void getGeetest(Activity activity, String api1Url, String api2Url, String lang, GT3GeetestBindListener listener) {
        this.listener = listener;
        if (api1 == null || api1.optInt("success") != 1 || api1.optString("gt").isEmpty()
                || api1.optString("challenge").isEmpty()) {
            listener.gt3DialogOnError("api1 error: " + api1);
            return;
        }
        listener.gt3FirstResult(api1);
        dialogOpen = true;
        listener.gt3DialogReady();
    }

    /** The dialog ends with a success; only a solved captcha gets here. */
    public void gt3TestFinish() {
        dialogOpen = false;
    }

    /** The dialog is closed without a result. */
    public void gt3TestClose() {
        if (dialogOpen) {
            dialogOpen = false;
            GT3GeetestBindListener l = listener;
            if (l != null) {
                l.gt3CloseDialog(1);
            }
        }
    }

    public void cancelAllTask() {
        listener = null;
    }
}
