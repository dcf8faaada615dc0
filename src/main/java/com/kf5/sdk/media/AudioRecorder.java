/*
 * Records microphone audio into a new AMR-NB file on each start, through one shared instance.
 * startRecording creates the directory and a randomly named file, starts a MediaRecorder and then
 * tells the listener. While it records, getVolumeLevel samples it. release stops it and keeps the
 * file, while cancel stops it and deletes the file. destroy drops the listener and the shared
 * instance.
 */
package com.kf5.sdk.media;

import android.media.MediaRecorder;

import java.io.File;
import java.util.UUID;

public class AudioRecorder {

    private static AudioRecorder mInstance;
    private MediaRecorder recorder;
    private boolean recording;

    private String directory;

    private String filePath;

    public RecordListener mListener;

    private AudioRecorder(String directory) {
        this.directory = directory;
    }

    private String newFileName() {
        return UUID.randomUUID().toString() + ".amr";
    }

    /**
     * The directory is used only when the instance is first created; later calls return that
     * instance whatever directory they pass, until destroy clears it.
     */
    public static AudioRecorder getInstance(String directory) {
        if (mInstance == null) {
            synchronized (AudioRecorder.class) {
                if (mInstance == null) {
                    mInstance = new AudioRecorder(directory);
                }
            }
        }
        return mInstance;
    }

    public int getVolumeLevel(int maxLevel) {
        if (recording) {
            try {
                // Maps the peak amplitude, 0 to 32767, onto 1 to maxLevel: with maxLevel 7,
                // amplitude 16384 gives 1 + 7*16384/32768 = 4, and 32767 gives 1 + 6 = 7.
                return 1 + maxLevel * recorder.getMaxAmplitude() / 32768;
            } catch (Exception e) {
                return 1;
            }
        }
        return 1;
    }

    public String getFilePath() {
        return filePath;
    }

    public void startRecording() {
        try {
            // Cleared first so that getVolumeLevel returns 1 until start has succeeded.
            recording = false;
            File dir = new File(directory);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String fileName = newFileName();
            File mAudioFile = new File(dir, fileName);
            // filePath is set before prepare, so after a failed start it still names the new file.
            filePath = mAudioFile.getAbsolutePath();
            recorder = new MediaRecorder();
            recorder.setOutputFile(mAudioFile.getAbsolutePath());
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.prepare();
            recorder.start();
            recording = true;
            if (mListener != null) {
                mListener.onRecordStarted();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // A failed start releases and nulls the recorder, so a later release or cancel throws
            // IllegalStateException.
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
        }
    }

    public void setListener(RecordListener listener) {
        mListener = listener;
    }

    /**
     * Needs a recorder from startRecording. Stop comes before release, then the reference is
     * dropped. The recorder is released even when stop throws, and the exception still reaches the
     * caller, which then sends no file.
     */
    public void release() {
        if (recorder == null) {
            throw new IllegalStateException("no recording in progress");
        }
        try {
            recorder.stop();
        } finally {
            recorder.release();
            recorder = null;
        }
    }

    public void cancel() {
        // release runs first and throws when nothing is recording, and in that case the file is
        // not deleted.
        release();
        if (filePath != null) {
            File file = new File(filePath);
            file.delete();
            filePath = null;
        }
    }

    public void destroy() {
        mListener = null;
        mInstance = null;
    }

    public interface RecordListener {
        void onRecordStarted();
    }
}
