/*
 * Decorates any ResourceFetcher. Each fetch notes the start time, then gives the delegate a timed
 * callback that computes the elapsed time, reports to the collector and passes the result on to
 * the caller's callback. The delegate's Cancelable is returned as is, so cancelling behaves the
 * same as without the wrapper.
 */
package com.liulishuo.lingoweb.cache;

import android.os.SystemClock;

import java.io.File;

// Wraps another fetcher and reports durations and errors to the collector.
public class AnalyticsResourceFetcher implements ResourceFetcher {
    private ResourceFetcher delegate;
    /**
     * Package-private because the Timed*Callback classes read it through their fetcher reference.
     */
    AnalyticsCollector analytics;

    public AnalyticsResourceFetcher(ResourceFetcher delegate, AnalyticsCollector analytics) {
        this.delegate = delegate;
        this.analytics = analytics;
    }

    @Override
    public Cancelable fetchResource(
            String url, File destFile, ResultCallback<Long> callback) {
        // Taken before the delegate call, so the measured duration includes request setup and
        // queueing.
        long startTime = SystemClock.elapsedRealtime();
        return delegate.fetchResource(url, destFile, new TimedDownloadCallback(this, startTime, url, callback));
    }

    @Override
    public Cancelable fetchConfig(ResultCallback<PreFetchConfig> callback) {
        long startTime = SystemClock.elapsedRealtime();
        return delegate.fetchConfig(new TimedConfigCallback(this, startTime, callback));
    }

    @Override
    public Cancelable fetchPackage(int packageId, String oldVersion, ResultCallback<PackageInfo> callback) {
        long startTime = SystemClock.elapsedRealtime();
        return delegate.fetchPackage(packageId, oldVersion, new TimedPackageCallback(this, startTime, packageId, oldVersion, callback));
    }
}
