/*
 * Final step of a patch upgrade, run once the patch file has downloaded, turning the old zip plus
 * the patch into the new package.
 */
package com.liulishuo.lingoweb.cache.scheduler;

import com.liulishuo.lingoweb.AppLogger;
import com.liulishuo.lingoweb.cache.ResourceFetcher.ResultCallback;

class PatchDownloadCallback implements ResultCallback<Long> {

    final PatchInfoCallback patchInfo;

    PatchDownloadCallback(PatchInfoCallback patchInfo) {
        this.patchInfo = patchInfo;
    }

    @Override
    public void onSuccess(Long totalDownLoadSize) {
        AppLogger.debug("DownloadCacheService download patch success");
        // Output goes to the temp file, so the old zip keeps serving until the rename below; if
        // applying fails, the patch file stays on disk.
        if (patchInfo.downloader.cacheManager.applyPatch(patchInfo.oldPackageFile, patchInfo.patchFile, patchInfo.tmpFile)) {
            AppLogger.debug("DownloadCacheService apply patch success");

            patchInfo.patchFile.delete();

            // The MD5 is checked on the patched result rather than the patch, so a patch against
            // the wrong base is caught here and the temp file deleted.
            if (patchInfo.downloader.verifyMd5(patchInfo.prefetchPackage.getMd5(), patchInfo.tmpFile)) {
                if (patchInfo.downloader.replaceFile(patchInfo.tmpFile, patchInfo.packageFile)) {
                    patchInfo.downloader.cacheManager.updatePackage(patchInfo.prefetchPackage);

                    // The old zip is deleted only after the new one is renamed into place and
                    // recorded.
                    patchInfo.oldPackageFile.delete();
                }
            } else {
                AppLogger.error("DownloadCacheService verify fail", null);
                // delete invalid file
                patchInfo.tmpFile.delete();
            }
        } else {
            AppLogger.error("DownloadCacheService apply patch error", null);
        }
    }

    @Override
    public void onFailure(Exception e) {
        AppLogger.error("DownloadCacheService download patch error", e);
    }

}
