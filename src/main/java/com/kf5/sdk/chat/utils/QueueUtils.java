package com.kf5.sdk.chat.utils;

import android.content.Context;

import com.kf5.sdk.system.utils.ChatUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class QueueUtils {
    /** What a message sent while waiting in the queue carries besides its text. */
    public static JSONObject getQueueParams(Context context) {
        try {
            return new JSONObject().put("uuid", ChatUtils.getUuid(context)).put("platform", "Android");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
