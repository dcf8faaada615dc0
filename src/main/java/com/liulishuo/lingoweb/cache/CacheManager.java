/*
 * Holds the prefetch config that lists cached zip packages and serves web resources from those
 * zips. init stores the context, the package directory and a fetcher wrapped for analytics, then
 * starts a LoadThread on this manager; load and getConfigPath use that context, so init must run
 * first. updateConfig prunes packages absent from a new config and schedules DownloadCacheService,
 * while updatePackage records each package once the download callbacks have a verified zip in
 * place. Config access synchronizes on the instance; getLingoWebResponse copies the package list
 * under that lock and opens zips outside it.
 */
package com.liulishuo.lingoweb.cache;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.liulishuo.lingoweb.AppLogger;
import com.liulishuo.lingoweb.cache.scheduler.DownloadCacheService;
import com.liulishuo.lingoweb.cache.scheduler.FetchConfigService;
import com.liulishuo.lingoweb.util.FileUtils;
import com.liulishuo.lingoweb.util.PatchUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class CacheManager {
    @SuppressLint("StaticFieldLeak")
    private static CacheManager sInstance;
    /**
     * Current config, read and replaced under the instance lock; null until something assigns it,
     * such as updatePackage creating one for the first package.
     */
    PreFetchConfig config;
    private AnalyticsCollector statsListener = new AnalyticsCollector();
    /**
     * Directory holding the <filename>.zip packages, separate from the context cache directory
     * that holds the config file.
     */
    private String cacheDir;
    private ResourceFetcher fetcher;
    private Context mContext;

    public static CacheManager getInstance() {
        if (sInstance == null) {
            sInstance = new CacheManager();
        }

        return sInstance;
    }

    /**
     * Reads back the serialized object written by updatePackage and updateConfig; the cast assumes
     * FileUtils.readObject returns a PreFetchConfig.
     */
    final PreFetchConfig load() {
        return (PreFetchConfig) FileUtils.readObject(getConfigPath());
    }

    private String getConfigPath() {
        File file = new File(mContext.getCacheDir(), "lingoWeb.config");

        return file.getAbsolutePath();
    }

    final void scheduleConfigFetch() {
        FetchConfigService.schedule(mContext);
    }

    /**
     * Chooses the MIME type from the suffix only: 'main.js' gives application/javascript,
     * 'site.css' gives text/css, and anything else, '.html' included, gives
     * application/octet-stream.
     */
    private String guessMimeType(@NonNull String url) {
        if (url.endsWith(".js")) {
            return "application/javascript";
        } else if (url.endsWith(".css")) {
            return "text/css";
        } else {
            return "application/octet-stream";
        }
    }

    /**
     * register AssetsStats listener
     *
     * @param listener AssetsStats listener
     */
    public void addListener(com.liulishuo.lingoweb.cache.AnalyticsListener listener) {
        statsListener.addListener(listener);
    }

    /**
     * unRegister AssetsStats listener
     *
     * @param listener AssetsStats listener
     */
    public void removeListener(com.liulishuo.lingoweb.cache.AnalyticsListener listener) {
        statsListener.removeListener(listener);
    }

    public ResourceFetcher getFetcher() {
        return fetcher;
    }

    public String getCacheDir() {
        return cacheDir;
    }

    /**
     * current prefetch config
     *
     * @return the manifest
     */
    public synchronized PreFetchConfig getConfig() {
        return config;
    }

    /**
     * load the resource from the cached zip packages
     *
     * @param uri the requested resource
     * @return the cached response, or null if no package holds it
     */
    public WebResponse getLingoWebResponse(@NonNull Uri uri) {
        ArrayList<PreFetchConfig.PreFetchPackage> packages;
        // Copy the package list under the lock so a concurrent updateConfig or updatePackage
        // cannot change it while zips are searched.
        synchronized (this) {
            if (config == null) {
                return null;
            }
            packages = new ArrayList<>(config.getPackages());
        }

        // Timed from before the loop, so the duration reported on success also covers packages
        // that failed before it.
        long t1 = SystemClock.elapsedRealtime();

        for (PreFetchConfig.PreFetchPackage f :
                packages) {
            // Every package accepting the URL is tried in list order; a failure falls through to
            // the next, and null is returned only when none yields the entry.
            if (f.isSupport(uri.toString())) {
                File zipFile = new File(getCacheDir(), String.format("%s.zip", f.getFilename()));
                ZipFile zf = null;
                try {
                    zf = new ZipFile(zipFile);
                    String target = uri.toString().replaceFirst(String.format("%s://", uri.getScheme()), "");
                    String lastPathSegment = uri.getLastPathSegment();
                    ZipEntry entry = zf.getEntry(target);
                    // A missing entry or stream becomes an exception so the catch below closes the
                    // zip and reports it like any other failure.
                    if (entry == null) {
                        throw new RuntimeException("entry is null");
                    }

                    InputStream inputStream = zf.getInputStream(entry);

                    if (inputStream == null) {
                        throw new RuntimeException("zf.getInputStream inputStream is null");
                    }

                    // On success the open ZipFile goes to ZipEntryStream with the entry stream and
                    // is not closed here; only the failure path closes it.
                    ZipEntryStream zipEntryStream = new ZipEntryStream(inputStream, zf);
                    Map<String, String> header = new HashMap<>();
                    header.put("access-control-allow-origin", "*");

                    AnalyticsCollector reporter = statsListener;
                    reporter.onResourceFromZipSuccess(uri.toString(), SystemClock.elapsedRealtime() - t1);

                    return new WebResponse(guessMimeType(lastPathSegment), "utf-8", zipEntryStream, header);
                } catch (Exception e) {
                    AppLogger.error("getLingoWebResponse error", e);

                    if (zf != null) {
                        try {
                            zf.close();
                        } catch (Exception ignored) {
                        }
                    }

                    AnalyticsCollector reporter = statsListener;
                    reporter.onResourceFromZipError(uri.toString(), e);
                }
            }
        }

        return null;
    }

    private void scheduleDownload(PreFetchConfig config) {
        DownloadCacheService.scheduleDownload(mContext, config);

    }

    /**
     * Reconciles a fetched config with the current one; an equal config is ignored. Each current
     * package whose pid is absent from the new config is removed and its zip deleted, and the
     * pruned config is saved if anything went. If it still differs, the whole new config is
     * scheduled for download. With current pids {1,2} and new {2,3}: pid 1 and its zip go, {2} is
     * saved, and a download is scheduled.
     */
    public synchronized void updateConfig(@NonNull PreFetchConfig preFetchConfig) {
        if (preFetchConfig.equals(config)) {
            return;
        }

        if (config != null) {
            ArrayList<PreFetchConfig.PreFetchPackage> packages = config.getPackages();

            if (null != packages) {
                Iterator<PreFetchConfig.PreFetchPackage> itr = packages.iterator();

                boolean needSaveConfig = false;

                while (itr.hasNext()) {
                    PreFetchConfig.PreFetchPackage s = itr.next();

                    PreFetchConfig.PreFetchPackage p = preFetchConfig.getPackage(s.getPid());

                    // getPackage gives null when the new config lacks this pid; removal goes
                    // through the iterator so the list can be edited mid-iteration.
                    if (p == null) {
                        itr.remove();
                        File f = new File(getCacheDir(), String.format("%s.zip", s.getFilename()));

                        f.delete();

                        needSaveConfig = true;
                    }
                }

                if (needSaveConfig) {
                    FileUtils.writeObject(this.config, getConfigPath());
                }
            }

        }

        if (!preFetchConfig.equals(config)) {
            scheduleDownload(preFetchConfig);
        }
    }

    /**
     * init indicate the cache dir
     *
     * @param app      the application
     * @param cacheDir where the http cache stay in
     * @param fetcher  the remote resource fetcher
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void init(@NonNull Application app, @NonNull String cacheDir, ResourceFetcher fetcher) {
        // Wrapping and the LoadThread happen only with a non-null fetcher; without one nothing is
        // loaded from here.
        this.mContext = app;
        this.cacheDir = cacheDir;
        this.fetcher = fetcher;

        if (this.fetcher != null) {
            this.fetcher = new AnalyticsResourceFetcher(this.fetcher, statsListener);

            new LoadThread(this, "ManifestManager").start();
        }
    }

    /**
     * The first package creates the config, a pid already listed replaces that entry in place, and
     * a new pid is appended; the file is rewritten every call. For pids [1,4], pid 4 replaces
     * index 1 while pid 7 gives [1,4,7].
     */
    public synchronized void updatePackage(PreFetchConfig.PreFetchPackage newPackage) {
        // if not found, add new
        AppLogger.debug(String.format("update newPackage = %s", newPackage));
        if (config == null) {
            ArrayList<PreFetchConfig.PreFetchPackage> packages = new ArrayList<>();

            packages.add(newPackage);

            config = new PreFetchConfig(packages);

            FileUtils.writeObject(config, getConfigPath());

            return;
        }

        boolean notFound = true;

        for (int i = 0; i < config.getPackages().size(); i++) {
            PreFetchConfig.PreFetchPackage tmp = config.getPackages().get(i);

            if (tmp.getPid() == newPackage.getPid()) {
                config.getPackages().set(i, newPackage);

                notFound = false;
                break;
            }
        }

        if (notFound) {
            config.getPackages().add(newPackage);
        }

        FileUtils.writeObject(config, getConfigPath());
    }

    /**
     * Builds newPackageFile from the current package and a patch, reporting elapsed milliseconds
     * or the exception; any exception yields false instead of propagating.
     */
    public boolean applyPatch(File currentPackageFile, File patchFile, File newPackageFile) {
        boolean result;
        long t1 = SystemClock.elapsedRealtime();
        try {
            PatchUtils.patch(currentPackageFile, patchFile, newPackageFile);

            long v = SystemClock.elapsedRealtime() - t1;
            statsListener.onApplyPatchSuccess(v);

            result = true;
        } catch (Exception e) {
            statsListener.onApplyPatchError(e);

            result = false;
        }

        return result;
    }
}
