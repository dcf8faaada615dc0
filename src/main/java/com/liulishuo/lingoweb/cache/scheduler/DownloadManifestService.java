/*
 * Downloads every not-yet-cached resource of a manifest into the cache on a background thread, one
 * resource after another. When WiFi is missing or a download fails, it retries through a repeating
 * alarm. Each start stops the running worker and cancels the pending alarm before reading the
 * manifest from the intent, either as an object or as JSON. A resource counts as cached once its
 * header file and body file both exist under the version directory, so a rerun skips finished
 * entries. scheduleRetry, cancelRetry and stopDownloadThread are synchronized on the service
 * because downloadThread and retryIntent are touched by both the main thread and the worker.
 */
package com.liulishuo.lingoweb.cache.scheduler;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.liulishuo.lingoweb.cache.Manifest;
import com.liulishuo.lingoweb.cache.CacheManager;
import com.liulishuo.lingoweb.AppLogger;
import com.liulishuo.lingoweb.util.NetworkUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

public class DownloadManifestService extends Service {
    private OkHttpClient httpClient = new OkHttpClient();
    private PendingIntent retryIntent;
    private Thread downloadThread;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopDownloadThread();
        cancelRetry();

        // Alarm retries carry the manifest as JSON under manifestJson, while scheduleDownload
        // passes the object. A start with neither leaves manifest null and starts no thread.
        Manifest manifest = (Manifest)intent.getSerializableExtra("manifest");
        if (manifest == null) {
            manifest = Manifest.fromJson(intent.getStringExtra("manifestJson"));
        }

        final String cacheDir = CacheManager.getInstance().getCacheDir();
        if (manifest != null) {
            // The anonymous Runnable can only capture a final local.
            final Manifest manifestCopy = manifest;
            downloadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean needRetry = false;
                    File versionDir = new File(cacheDir, manifestCopy.getVersion());
                    // version comes from manifest data, so a value like "../other" would point
                    // outside the cache. Such a manifest is dropped without a retry.
                    if (!isInsideDir(new File(cacheDir, ""), versionDir)) {
                        AppLogger.debug("manifest version is not a directory inside the cache path");
                        return;
                    }

                    for (Manifest.Resource resource : manifestCopy.getResources()) {
                        // Interruption is checked only between resources, so a stopped worker
                        // finishes its current download first. Any later scheduleRetry call from
                        // it returns at once because it is no longer downloadThread.
                        if (Thread.currentThread().isInterrupted()) {
                            AppLogger.debug("interrupt download success");
                            break;
                        }

                        String resourceFile = resource.getName();
                        File headerTempFile = new File(versionDir, String.format("%s.0.backup", resourceFile));
                        File fileTempFile = new File(versionDir, String.format("%s.1.backup", resourceFile));

                        File headerFile = new File(versionDir, String.format("%s.0", resourceFile));
                        File fileFile = new File(versionDir, String.format("%s.1", resourceFile));

                        AppLogger.debug("check " + resource.getUrl());
                        // Only both files together mean cached; a lone body or header file leads
                        // to a full re-download.
                        if (headerFile.exists() && fileFile.exists()) {
                            continue;
                        }

                        // WiFi is checked before each resource, and losing it ends the whole pass
                        // with a retry.
                        if (NetworkUtil.isWifiAvailable(DownloadManifestService.this)) {
                            try {
                                AppLogger.debug("try to download url = " + resource.getUrl());
                                fileFile.getParentFile().mkdirs();
                                Request request = new Request.Builder()
                                        .url(resource.getUrl())
                                        .get()
                                        .build();
                                // A non-2xx status becomes an IOException and so takes the same
                                // retry path as network errors. The sink and the body are closed
                                // in finally blocks even when writing fails.
                                Response response = httpClient.newCall(request).execute();
                                try {
                                    if (!response.isSuccessful()) {
                                        throw new IOException("unexpected response code " + response.code());
                                    }
                                    BufferedSink bufferedSink = Okio.buffer(Okio.sink(fileTempFile));
                                    try {
                                        bufferedSink.writeAll(response.body().source());
                                    } finally {
                                        bufferedSink.close();
                                    }
                                } finally {
                                    response.body().close();
                                }

                                Headers headers = response.headers();

                                PrintWriter printWriter = new PrintWriter(headerTempFile);
                                printWriter.write(headers.toString());
                                printWriter.close();

                                // Writing to .backup files first keeps a half-written body or
                                // header from ever carrying a final name checked above. The entry
                                // counts as cached only once the second rename also lands.
                                fileTempFile.renameTo(fileFile);
                                headerTempFile.renameTo(headerFile);
                                AppLogger.debug("download success url = " + resource.getUrl());
                            } catch (Exception e) {
                                needRetry = true;
                                AppLogger.error("download error " + resource.getUrl(), e);
                            }
                        } else {
                            AppLogger.debug("wifi is not available and stop download item from manifest");
                            needRetry = true;
                            break;
                        }
                    }

                    if (needRetry) {
                        scheduleRetry(manifestCopy);
                    }
                }
            });
            downloadThread.start();
        }

        return START_NOT_STICKY;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private synchronized void scheduleRetry(@NonNull final Manifest manifest) {
        if (Thread.currentThread() != downloadThread) {
            return;
        }
        AppLogger.debug("scheduleRetry downloadManifestService");

        // Request code 2 keeps this apart from FetchManifestService's code 1. FLAG_UPDATE_CURRENT
        // puts this manifest's JSON into any matching existing PendingIntent.
        if (retryIntent == null) {
            Intent intent = new Intent(getApplicationContext(), DownloadManifestService.class);
            intent.putExtra("manifestJson", manifest.toJson());
            retryIntent = PendingIntent.getService(getApplicationContext(), 2, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // ELAPSED_REALTIME does not wake the device. The first restart comes about fifteen minutes
        // from now and then repeats at that interval, and setting an equal PendingIntent replaces
        // the earlier alarm.
        long interval = AlarmManager.INTERVAL_FIFTEEN_MINUTES;
        ((AlarmManager) getSystemService(ALARM_SERVICE))
                .setInexactRepeating(
                        AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval,
                        interval, retryIntent);
    }

    private synchronized void cancelRetry() {
        AppLogger.debug("cancelRetry downloadManifestService");

        if (retryIntent != null) {
            ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(retryIntent);
            retryIntent = null;
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The separator-terminated prefix keeps a
     * sibling like /data/cache2 from counting as inside /data/cache, and an IOException counts as
     * outside.
     */
    private static boolean isInsideDir(File base, File dir) {
        try {
            String basePath = base.getCanonicalPath();
            String dirPath = dir.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return dirPath.equals(basePath) || dirPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * interrupt only sets the flag the worker checks between resources. Clearing the field is what
     * silences the old worker's scheduleRetry.
     */
    private synchronized void stopDownloadThread() {
        if (downloadThread != null) {
            downloadThread.interrupt();
            downloadThread = null;
            AppLogger.debug("cancel download");
        }
    }

    /**
     * The manifest travels as a Serializable extra, and a failure to start the service is only
     * logged.
     */
    public static void scheduleDownload(Context context, Manifest manifest) {
        try {
            Intent intent = new Intent(context, DownloadManifestService.class);
            intent.putExtra("manifest", manifest);
            context.startService(intent);
        } catch (Exception e) {
            AppLogger.error("scheduleDownload", e);
        }
    }

    // Starting without a manifest stops the running download and cancels retries.
    public static void cancelDownload(Context context) {
        try {
            Intent intent = new Intent(context, DownloadManifestService.class);
            context.startService(intent);
        } catch (Exception e) {
            AppLogger.error("cancelDownload", e);
        }
    }
}
