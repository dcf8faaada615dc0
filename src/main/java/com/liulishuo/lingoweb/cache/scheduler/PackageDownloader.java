/*
 * Decides for each package in a config whether its zip is already present and valid, can be
 * upgraded by a patch from the stored version, or must be downloaded whole, and starts the
 * matching fetch. Fetches chain through callbacks: PackageInfoCallback or PatchInfoCallback
 * receive package info, then PackageDownloadCallback or PatchDownloadCallback verify the result
 * and call replaceFile and CacheManager.updatePackage. Every fetch handle goes through trackTask
 * so the subclass can cancel it.
 */
package com.liulishuo.lingoweb.cache.scheduler;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.liulishuo.lingoweb.AppLogger;
import com.liulishuo.lingoweb.cache.CacheManager;
import com.liulishuo.lingoweb.cache.PreFetchConfig;
import com.liulishuo.lingoweb.cache.ResourceFetcher;
import com.liulishuo.lingoweb.cache.ResourceFetcher.Cancelable;
import com.liulishuo.lingoweb.util.FileUtils;

import java.io.File;

/**
 * operate the package download
 */
abstract class PackageDownloader implements Runnable {
    /**
     * Captured at construction, so CacheManager.init must already have set the fetcher and cache
     * directory.
     */
    final CacheManager cacheManager = CacheManager.getInstance();
    final ResourceFetcher fetcher = cacheManager.getFetcher();
    private final String cacheDir = cacheManager.getCacheDir();
    /**
     * Static, so run bodies of all downloader instances execute one at a time even with several
     * dispatch threads.
     */
    private static final Object runLock = new Object();
    private PreFetchConfig config;

    PackageDownloader(PreFetchConfig config) {
        this.config = config;
    }

    //TODO:对下载的文件进行apk校验
    private Pair<PreFetchConfig.PreFetchPackage, File> findExistingPackage(int pid) {
        String currentCacheDir = CacheManager.getInstance().getCacheDir();
        PreFetchConfig config = CacheManager.getInstance().getConfig();

        if (config == null) {
            return null;
        }

        PreFetchConfig.PreFetchPackage currentPackage = config.getPackage(pid);

        if (currentPackage == null) {
            return null;
        }

        File oldPackageFile = new File(currentCacheDir, String.format("%s.zip", currentPackage.getFilename()));

        // the previous packet is avaliable
        if (oldPackageFile.exists()) {
            return new Pair<>(currentPackage, oldPackageFile);
        } else {
            return null;
        }

    }

    /**
     * A null expected MD5 accepts any file; otherwise FileUtils.md5 of the file must equal it
     * exactly, case included.
     */
    final boolean verifyMd5(String expectMd5, File packageFile) {
        if (expectMd5 == null) {
            // no md5 to check against
            return true;
        }

        String md5 = FileUtils.md5(packageFile);

        return expectMd5.equals(md5);
    }

    private void downloadPackages(@NonNull PreFetchConfig config) {
        // 如果本地存在 则进行 md5 校验
        // 如果 md5 一致 则 返回更新成功
        // 否则下载全量包
        boolean needUpdateConfig;

        for (PreFetchConfig.PreFetchPackage newPackage :
                config.getPackages()) {
            int pid = newPackage.getPid();
            needUpdateConfig = true;

            // final package
            File packageFile = new File(cacheDir, String.format("%s.zip", newPackage.getFilename()));
            File patchFile = new File(cacheDir, String.format("%s.patch", newPackage.getFilename()));
            File tmpFile = new File(cacheDir, String.format("%s.tmp", newPackage.getFilename()));

            if (packageFile.exists()) {
                AppLogger.debug("DownloadCacheService newPackageFile exists");

                // 全量包是否已存在，存在则校验 md5 package maybe not complete
                if (verifyMd5(newPackage.getMd5(), packageFile)) {
                    PreFetchConfig currentConfig = cacheManager.getConfig();

                    // 校验 manifest
                    if (currentConfig != null && newPackage.equals(currentConfig.getPackage(pid))) {
                        needUpdateConfig = false;
                    }

                    if (needUpdateConfig) {
                        AppLogger.debug("DownloadCacheService needUpdateConfig");
                        cacheManager.updatePackage(newPackage);
                    }
                } else {
                    AppLogger.debug("DownloadCacheService newPackageFile md5 mismatch redownload full package");
                    // A zip failing the check is never used as a patch base; the full package is
                    // fetched into the temp file and replaces it after verification.
                    downloadFullPackage(newPackage, tmpFile, packageFile);
                }
            } else {
                // 如果当前包存在，则尝试下载增量包进行升级

                Pair<PreFetchConfig.PreFetchPackage, File> oldPackage = findExistingPackage(pid);

                if (oldPackage != null) {
                    AppLogger.debug("DownloadCacheService try to download patch and apply it");

                    PreFetchConfig.PreFetchPackage currentPackage = oldPackage.first;
                    File oldPackageFile = oldPackage.second;

                    // The stored version is sent along; PatchInfoCallback handles both a patch and
                    // a full package reply.
                    trackTask(fetcher.fetchPackage(pid, currentPackage.getVersion(),
                            new PatchInfoCallback(this, patchFile, oldPackageFile, tmpFile, newPackage, packageFile)));
                } else {
                    downloadFullPackage(newPackage, tmpFile, packageFile);
                }
            }
        }
    }

    /**
     * The destination is deleted first so the rename does not have to overwrite; false means the
     * temp file stayed where it was.
     */
    final boolean replaceFile(File sourceFile, File destFile) {
        // delete the old one
        destFile.delete();

        return sourceFile.renameTo(destFile);
    }

    @Override
    public void run() {
        // keep all posted works by once
        synchronized (runLock) {
            AppLogger.debug("DownloadCacheService onStartCommand downloadCache");
            downloadPackages(config);
        }
    }

    /**
     * track download task, make downloader cancelable
     */
    protected abstract void trackTask(Cancelable call);

    /**
     * When oldPackageFile is non-null, PackageDownloadCallback deletes it after the new zip is in
     * place.
     */
    final void fetchAndVerifyPackage(String url, PreFetchConfig.PreFetchPackage newPackage, File tmpFile, File packageFile, File oldPackageFile) {
        // track the call so it can be canceled
        trackTask(fetcher.fetchResource(url, tmpFile, new PackageDownloadCallback(this, newPackage, tmpFile, packageFile, oldPackageFile)));
    }

    final void downloadPackage(String url, PreFetchConfig.PreFetchPackage newPackage, File tmpFile, File packageFile) {
        fetchAndVerifyPackage(url, newPackage, tmpFile, packageFile, null);
    }

    private void downloadFullPackage(PreFetchConfig.PreFetchPackage newPackage, File tmpFile, File packageFile) {
        AppLogger.debug("DownloadCacheService try to download full package");

        // track the call so it can be canceled
        trackTask(fetcher.fetchPackage(newPackage.getPid(), null,
                new PackageInfoCallback(this, newPackage, tmpFile, packageFile)));
    }
}
