/*
 * Finishes a direct package download into the temp file, promoting it to the package zip and
 * recording it in CacheManager only after verification.
 */
package com.liulishuo.lingoweb.cache.scheduler;

import com.liulishuo.lingoweb.AppLogger;
import com.liulishuo.lingoweb.cache.PreFetchConfig;
import com.liulishuo.lingoweb.cache.ResourceFetcher.ResultCallback;

import java.io.File;

class PackageDownloadCallback implements ResultCallback<Long> {

    final File oldPackageFile;
    final PackageDownloader downloader;
    final PreFetchConfig.PreFetchPackage prefetchPackage;
    final File tmpFile;
    final File packageFile;

    PackageDownloadCallback(PackageDownloader downloader, PreFetchConfig.PreFetchPackage prefetchPackage, File tmpFile, File packageFile, File oldPackageFile) {
        this.downloader = downloader;
        this.prefetchPackage = prefetchPackage;
        this.tmpFile = tmpFile;
        this.packageFile = packageFile;
        // old package file maybe null(full package update)
        this.oldPackageFile = oldPackageFile;
    }

    @Override
    public void onSuccess(Long result) {
        AppLogger.debug("DownloadCacheService download package  success");
        // Promoted only when the MD5 matches the expected value or none is given; a mismatch
        // deletes the temp file so a later run starts over.
        if (downloader.verifyMd5(prefetchPackage.getMd5(), tmpFile)) {
            // If the rename fails, the config is not updated and any old package is kept, so the
            // previous zip remains the one served.
            if (downloader.replaceFile(tmpFile, packageFile)) {
                downloader.cacheManager.updatePackage(prefetchPackage);

                // Set only on the patch path when the server sent a full package; there
                // packageFile did not exist while oldPackageFile did, so the paths differ and this
                // delete leaves the new zip.
                if (oldPackageFile != null) {
                    oldPackageFile.delete();
                }
            }
        } else {
            AppLogger.error("DownloadCacheService verify fail", null);
            tmpFile.delete();
        }
    }

    @Override
    public void onFailure(Exception e) {
        AppLogger.error("DownloadCacheService download package  error", e);
    }

}
