// Stand-in for the QQ open SDK (com.tencent.connect), which no registry serves: checks a share to a QQ
// friend (web page req_type 1, audio 2, local image 5) and hands it to the QQ app, whose answer comes
// back through Tencent.onActivityResultData.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;

public class QQShare {
    private final QQToken token;

    public QQShare(Context context, QQToken token) {
        this.token = token;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        String missing = missing(params);
        if (missing != null) {
            listener.onError(new UiError(-6, "share params are wrong", missing));
            return;
        }
        Tencent.startShare(activity, token, params, listener);
    }

    private static String missing(Bundle params) {
        int type = params.getInt("req_type", 1);
        if (type == 5) {
            String image = params.getString("imageLocalUrl");
            return image != null && new File(image).isFile() ? null : "imageLocalUrl is not a file: " + image;
        }
        if (type != 1 && type != 2) {
            return "unknown req_type " + type;
        }
        if (TextUtils.isEmpty(params.getString("title")) || TextUtils.isEmpty(params.getString("targetUrl"))) {
            return "title and targetUrl are needed";
        }
        if (type == 2 && TextUtils.isEmpty(params.getString("audio_url"))) {
            return "audio_url is needed";
        }
        return null;
    }
}
