/*
 * Connects PackageDownloader to DownloadCacheService: each fetch the downloader starts is
 * registered with the service so its next start command can cancel it.
 */
package com.liulishuo.lingoweb.cache.scheduler;

import com.liulishuo.lingoweb.cache.PreFetchConfig;
import com.liulishuo.lingoweb.cache.ResourceFetcher.Cancelable;

class DownloadDispatcher extends PackageDownloader {

    final DownloadCacheService service;

    DownloadDispatcher(DownloadCacheService downloader, PreFetchConfig config) {
        super(config);
        service = downloader;
    }

    @Override
    protected void trackTask(Cancelable task) {
        service.trackTask(task);
    }
}
