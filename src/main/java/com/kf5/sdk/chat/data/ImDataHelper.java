package com.kf5.sdk.chat.data;

import android.content.Context;

import com.kf5.sdk.data.db.ChatDataManager;
import com.kf5.sdk.im.entity.Status;

/**
 * Updates of stored chat messages made while they are sent, keyed by their local timestamp.
 */
public class ImDataHelper {
    /** Closes the chat store when the chat screen closes. */
    public static void reset(Context context) {
        ChatDataManager.close();
    }

    public static void updateMessageStatus(Context context, Status status, long timeStamp) {
        ChatDataManager.updateMessage(context, timeStamp, status, 0, 0);
    }

    public static void updateUploadInfo(Context context, String url, String token, long timeStamp) {
        ChatDataManager.updateUpload(context, timeStamp, url, token);
    }
}
