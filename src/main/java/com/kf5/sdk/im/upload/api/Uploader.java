/*
 * Uploads files together with request parameters and reports the outcome through a
 * RequestCallback.
 */
package com.kf5.sdk.im.upload.api;

import com.kf5.sdk.core.callback.RequestCallback;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface Uploader {
    void upload(Map<String, String> params, List<File> files, RequestCallback callback);
}
