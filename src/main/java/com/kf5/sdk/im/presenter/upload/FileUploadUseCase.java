/*
 * Runs a file upload as a RequestTask: execute hands the file list to the Uploader with a
 * ResultForwarder bound to this task, and the forwarder later wraps the uploader's reply string in
 * UploadResult or passes its error string on to the task's callback.
 */
package com.kf5.sdk.im.presenter.upload;

import com.kf5.sdk.im.upload.api.Uploader;
import com.kf5.sdk.net.task.RequestTask;

import java.io.File;
import java.util.List;

public class FileUploadUseCase extends RequestTask<FileUploadUseCase.UploadParams, FileUploadUseCase.UploadResult> {
    private final Uploader uploader;

    public FileUploadUseCase(Uploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public void execute(UploadParams params) {
        // A new, empty header map is built on every call, so nothing here adds headers to the
        // upload.
        java.util.Map<String, String> headers = new java.util.HashMap<>();
        uploader.upload(headers, params.files, new ResultForwarder(this));
    }

    public static class UploadParams implements RequestTask.RequestParams {
        private final List<File> files;

        public UploadParams(List<File> files) { this.files = files; }
    }

    public static final class UploadResult implements RequestTask.ResponseData {
        public final String result;

        public UploadResult(String result) {
            this.result = result;
        }

        public String getResult() { return result; }
    }
}
