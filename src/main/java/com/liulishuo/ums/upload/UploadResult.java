package com.liulishuo.ums.upload;

/**
 * Outcome of one post to the collector: 0 when it was accepted, else the HTTP status it answered
 * (-1 when it could not be reached).
 */
public class UploadResult {

    private final int status;

    UploadResult(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
