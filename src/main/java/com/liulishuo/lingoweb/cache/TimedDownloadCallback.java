/*
 * Wraps the caller's download callback. On success it times the download from startTime and
 * reports the URL, size and duration to the collector. On failure it reports the URL and error. In
 * both cases the result then goes on unchanged to the caller's callback.
 */
package com.liulishuo.lingoweb.cache;

import android.os.SystemClock;

class TimedDownloadCallback implements ResourceFetcher.ResultCallback<Long> {
    final long startTime;
    final AnalyticsResourceFetcher fetcher;
    final String url;
    final ResourceFetcher.ResultCallback callback;

    TimedDownloadCallback(
            AnalyticsResourceFetcher fetcher,
            long startTime,
            String url,
            ResourceFetcher.ResultCallback callback) {
        this.fetcher = fetcher;
        this.startTime = startTime;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Long sizeInBytes) {
        // The size passed here is whatever the delegate reported, -1 from DownloadCallback when
        // the length is unknown.
        long duration = SystemClock.elapsedRealtime() - startTime;
        fetcher.analytics.onDownloadSuccess(url, sizeInBytes, duration);
        callback.onSuccess(sizeInBytes);
    }

    @Override
    public void onFailure(Exception e) {
        fetcher.analytics.onDownloadError(url, e);
        callback.onFailure(e);
    }
}
