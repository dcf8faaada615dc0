/*
 * Receives the events AnalyticsCollector forwards. Durations are milliseconds of
 * SystemClock.elapsedRealtime measured by the timed callbacks, and error strings are the exception
 * message followed by its stack trace.
 */
package com.liulishuo.lingoweb.cache;

public interface AnalyticsListener {
    void onFetchConfigSuccess(long duration);

    void onFetchConfigError(String error);

    void onFetchPackageSuccess(long duration);

    void onFetchPackageError(String error);

    void onDownloadSuccess(String downloadUrl, Long sizeInBytes, long duration);

    void onDownloadError(String url, String error);

    void onApplyPatchSuccess(long duration);

    void onApplyPatchError(String error);

    void onResourceFromZipError(String pathname, String error);
}
