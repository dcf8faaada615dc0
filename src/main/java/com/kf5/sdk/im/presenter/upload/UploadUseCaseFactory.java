/*
 * Builds a FileUploadUseCase around the uploader from FileUploaderFactory.create().
 */
package com.kf5.sdk.im.presenter.upload;

import com.kf5.sdk.im.upload.FileUploaderFactory;

public class UploadUseCaseFactory {
    public static FileUploadUseCase create() {
        return new FileUploadUseCase(FileUploaderFactory.create());
    }
}
