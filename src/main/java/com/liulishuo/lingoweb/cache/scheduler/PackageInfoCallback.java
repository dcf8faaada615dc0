/*
 * Second step of a full package download: the returned package info supplies the URL, and
 * downloadPackage fetches it into the temp file with PackageDownloadCallback to verify and install
 * it. A failed info request is only logged, leaving the package as it was until a later run.
 */
package com.liulishuo.lingoweb.cache.scheduler;

import com.liulishuo.lingoweb.AppLogger;
import com.liulishuo.lingoweb.cache.PackageInfo;
import com.liulishuo.lingoweb.cache.PreFetchConfig;
import com.liulishuo.lingoweb.cache.ResourceFetcher.ResultCallback;

import java.io.File;

class PackageInfoCallback implements ResultCallback<PackageInfo> {

    final File tmpFile;
    final File packageFile;
    final PackageDownloader downloader;
    final PreFetchConfig.PreFetchPackage prefetchPackage;

    PackageInfoCallback(PackageDownloader downloader, PreFetchConfig.PreFetchPackage prefetchPackage, File tmpFile, File packageFile) {
        this.downloader = downloader;
        this.prefetchPackage = prefetchPackage;
        this.tmpFile = tmpFile;
        this.packageFile = packageFile;
    }

    @Override
    public void onSuccess(PackageInfo packageInfo) {
        AppLogger.debug("DownloadCacheService fetchPackageInfo success");
        downloader.downloadPackage(packageInfo.getUrl(), prefetchPackage, tmpFile, packageFile);
    }

    @Override
    public void onFailure(Exception e) {
        AppLogger.error("DownloadCacheService fetchPackageInfo error", e);
    }

}
