/*
 * Handles the package info answer to an upgrade request that named the stored version. A patch
 * answer downloads into patchFile and continues in PatchDownloadCallback, which reads this
 * object's fields. Any other answer is treated as a full package and fetched into the temp file,
 * with the old zip passed along so it is deleted once the new one is installed.
 */
package com.liulishuo.lingoweb.cache.scheduler;

import com.liulishuo.lingoweb.AppLogger;
import com.liulishuo.lingoweb.cache.PackageInfo;
import com.liulishuo.lingoweb.cache.PreFetchConfig;
import com.liulishuo.lingoweb.cache.ResourceFetcher.ResultCallback;

import java.io.File;

class PatchInfoCallback implements ResultCallback<PackageInfo> {
    final File patchFile;
    final File oldPackageFile;
    final File tmpFile;
    final PackageDownloader downloader;
    final PreFetchConfig.PreFetchPackage prefetchPackage;
    final File packageFile;

    PatchInfoCallback(PackageDownloader downloader, File patchFile, File oldPackageFile, File tmpFile, PreFetchConfig.PreFetchPackage prefetchPackage, File packageFile) {
        this.downloader = downloader;

        this.patchFile = patchFile;
        this.oldPackageFile = oldPackageFile;
        this.tmpFile = tmpFile;
        this.prefetchPackage = prefetchPackage;
        this.packageFile = packageFile;
    }

    @Override
    public void onSuccess(PackageInfo packageInfo) {
        AppLogger.debug("DownloadCacheService fetch packageInfo success");
        if (packageInfo.isPatch()) {
            // Tracked like every other fetch, so a new download run can cancel it.
            downloader.trackTask(downloader.fetcher.fetchResource(packageInfo.getUrl(), patchFile, new PatchDownloadCallback(this)));
        } else {
            // otherwise download the package from the given url
            downloader.fetchAndVerifyPackage(packageInfo.getUrl(), prefetchPackage, tmpFile, packageFile, oldPackageFile);
        }
    }

    @Override
    public void onFailure(Exception e) {
        AppLogger.error("DownloadCacheService fetchPackage error", e);
    }
}
