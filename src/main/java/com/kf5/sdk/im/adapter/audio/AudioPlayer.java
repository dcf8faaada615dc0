package com.kf5.sdk.im.adapter.audio;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays the chat's voice messages, one at a time.
 */
public class AudioPlayer {
    private static final AudioPlayer instance = new AudioPlayer();
    private MediaPlayer player;

    public static AudioPlayer getInstance() {
        return instance;
    }

    /**
     * Plays the file or url; the voice message playing before stops. It is prepared off the main
     * thread (a received message streams from its url) and starts once prepared.
     */
    public void play(String path) {
        onDestroy();
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setOnPreparedListener(MediaPlayer::start);
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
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
