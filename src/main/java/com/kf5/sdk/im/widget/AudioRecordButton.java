/*
 * Records a voice message while the button is held. startRecording opens a recorder writing under
 * the cache directory and notes the start time. onTouchEvent ends the recording when the finger
 * lifts or the gesture is cancelled. releaseResource cancels a recording that is still running.
 */
package com.kf5.sdk.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.kf5.sdk.media.AudioRecorder;

import java.io.File;

/**
 * Hold to record a voice message: startRecording begins (after the long press), lifting the finger
 * ends it and hands the file to the listener.
 */
public class AudioRecordButton extends Button {
    public interface AudioFinishRecorderListener {
        void onAudioRecordFinished(float recordTime, String file);
    }

    private AudioFinishRecorderListener listener;
    private AudioRecorder recorder;
    private long startTime;

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        this.listener = listener;
    }

    public void startRecording() {
        // Each call gets a recorder for the cache's kf5/voice path; startTime is set afterwards
        // for measuring the length.
        recorder = AudioRecorder.getInstance(new File(getContext().getCacheDir(), "kf5/voice").getPath());
        recorder.startRecording();
        startTime = System.currentTimeMillis();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Only a running recording reacts; other events and a second UP pass straight through.
        if (recorder != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            AudioRecorder finished = recorder;
            // Cleared before release, so a failing release still leaves the button ready for a new
            // recording.
            recorder = null;
            try {
                finished.release();
                // A cancelled gesture releases the recording without telling the listener.
                if (action == MotionEvent.ACTION_UP && listener != null) {
                    // Duration in seconds, e.g. 2500 ms gives 2.5.
                    listener.onAudioRecordFinished((System.currentTimeMillis() - startTime) / 1000f, finished.getFilePath());
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        // Always handed to Button so pressed state and clicks keep working.
        return super.onTouchEvent(event);
    }

    public void releaseResource() {
        if (recorder != null) {
            try {
                recorder.cancel();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            recorder = null;
        }
    }
}
