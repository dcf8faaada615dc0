/*
 * Sits between a delegate fetcher and the caller's config callback. On success it measures the
 * time since startTime, reports it with the config to the collector, then passes the config on. On
 * failure it reports the error and passes it on. The collector always hears first, before the
 * caller's callback.
 */
package com.liulishuo.lingoweb.cache;

import android.os.SystemClock;

class TimedConfigCallback implements ResourceFetcher.ResultCallback<PreFetchConfig> {
    final long startTime;
    final AnalyticsResourceFetcher fetcher;
    final ResourceFetcher.ResultCallback callback;

    TimedConfigCallback(
            AnalyticsResourceFetcher fetcher,
            long startTime,
            ResourceFetcher.ResultCallback callback) {
        this.fetcher = fetcher;
        this.startTime = startTime;
        this.callback = callback;
    }

    @Override
    public void onSuccess(PreFetchConfig preFetchConfig) {
        // Elapsed realtime in milliseconds. For example, a start of 1000 and a finish of 1350 give
        // 350.
        long duration = SystemClock.elapsedRealtime() - startTime;
        fetcher.analytics.onFetchConfigSuccess(preFetchConfig, duration);
        callback.onSuccess(preFetchConfig);
    }

    @Override
    public void onFailure(Exception e) {
        fetcher.analytics.onFetchConfigError(e);
        callback.onFailure(e);
    }
}
