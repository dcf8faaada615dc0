/*
 * Uploader that passes the parameters, files and callback unchanged to the shared ChatApi
 * instance's attachment upload.
 */
package com.kf5.sdk.im.upload;

import com.kf5.sdk.im.upload.api.Uploader;
import com.kf5.sdk.core.callback.RequestCallback;
import com.kf5.sdk.im.api.ChatApi;

import java.io.File;
import java.util.List;
import java.util.Map;

public class FileUploader implements Uploader {
    @Override
    public void upload(Map<String, String> params, List<File> files, RequestCallback callback) {
        ChatApi.getInstance().uploadAttachment(params, files, callback);
    }
}
