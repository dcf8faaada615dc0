/*
 * Returns a new FileUploader on each call; no instance is cached.
 */
package com.kf5.sdk.im.upload;

public class FileUploaderFactory {
    public static FileUploader create() {
        return new FileUploader();
    }
}
