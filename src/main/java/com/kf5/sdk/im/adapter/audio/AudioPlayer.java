package com.kf5.sdk.im.adapter.audio;

import android.media.MediaPlayer;

/**
 * Plays the chat's voice messages, one at a time.
 */
public class AudioPlayer {
    private static final AudioPlayer instance = new AudioPlayer();
    private MediaPlayer player;

    public static AudioPlayer getInstance() {
        return instance;
    }

    public void onPause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
