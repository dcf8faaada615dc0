/*
 * Returns a media file's duration from MediaPlayer, in milliseconds, or 0 when it cannot be read.
 */
package com.kf5.sdk.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public class VideoUtils {
    public static int getDuration(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return 0;
        }
        MediaPlayer mediaPlayer = null;
        try {
            File file = new File(path);
            if (file.exists()) {
                // The path is parsed as a URI. A missing file or a null player ends in 0, and the
                // player is released in finally after its duration has been read.
                mediaPlayer = MediaPlayer.create(context, Uri.parse(path));
                if (mediaPlayer != null) {
                    return mediaPlayer.getDuration();
                }
            }
        } finally {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        }
        return 0;
    }

}
