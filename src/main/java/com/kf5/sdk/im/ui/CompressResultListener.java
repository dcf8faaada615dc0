/*
 * Receives compression results one by one and pairs each with the input file at the same position.
 */
package com.kf5.sdk.im.ui;

import com.kf5.sdk.im.entity.IMMessage;
import com.kf5.sdk.im.entity.IMMessageBuilder;
import com.kf5Engine.compress.ImageCompressor;

import java.io.File;
import java.util.List;

/**
 * Sends each compressed image as an attachment message; a failed compression sends the original.
 */
class CompressResultListener implements ImageCompressor.OnCompressListener {
    final BaseChatActivity activity;
    final List<File> files;
    /**
     * Counts the results handled so far; it is the index into files for the next message.
     */
    private int next;

    CompressResultListener(BaseChatActivity activity, List<File> files) {
        this.activity = activity;
        this.files = files;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(File file) {
        // The message is built from the input file, and the compressed file is what gets uploaded.
        // Math.min clamps the index, so with 2 files a third callback reuses index 1 instead of
        // throwing.
        IMMessage message = IMMessageBuilder.buildSendImageMessage(files.get(Math.min(next++, files.size() - 1)));
        activity.presenter.sendVideoMessage(message, file);
        activity.addMessages(IMMessageBuilder.addIMMessageToList(message));
    }

    @Override
    public void onError(Throwable e) {
        // Passes the original file at the current index; onSuccess then advances next, so later
        // results stay paired.
        onSuccess(files.get(Math.min(next, files.size() - 1)));
    }
}
