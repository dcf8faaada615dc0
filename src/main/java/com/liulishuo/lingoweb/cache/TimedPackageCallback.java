/*
 * Wraps the caller's package callback and keeps the package id and old version so the collector's
 * log lines can name the request. Success is timed from startTime, and both outcomes reach the
 * collector before the caller's callback.
 */
package com.liulishuo.lingoweb.cache;

import android.os.SystemClock;

class TimedPackageCallback implements ResourceFetcher.ResultCallback<PackageInfo> {
    final long startTime;
    final AnalyticsResourceFetcher fetcher;
    final int packageId;
    final String oldVersion;
    final ResourceFetcher.ResultCallback callback;

    TimedPackageCallback(
            AnalyticsResourceFetcher fetcher,
            long startTime,
            int packageId,
            String oldVersion,
            ResourceFetcher.ResultCallback callback) {
        this.fetcher = fetcher;
        this.startTime = startTime;
        this.packageId = packageId;
        this.oldVersion = oldVersion;
        this.callback = callback;
    }

    @Override
    public void onSuccess(PackageInfo packageInfo) {
        long duration = SystemClock.elapsedRealtime() - startTime;
        // packageId and oldVersion only reach the log; listeners see just the duration.
        fetcher.analytics.onFetchPackageSuccess(this.packageId, this.oldVersion, packageInfo,
                duration);
        callback.onSuccess(packageInfo);
    }

    @Override
    public void onFailure(Exception e) {
        fetcher.analytics.onFetchPackageError(this.packageId, this.oldVersion, e);
        callback.onFailure(e);
    }
}
