/*
 * Refreshes the manifest: each start interrupts any previous fetch thread and cancels this
 * instance's alarm. When WiFi is up, it then fetches through CacheManager's fetcher on a
 * background thread and hands a non-null result to CacheManager.updateManifest. Whether the fetch
 * succeeds, throws or is skipped for lack of WiFi, the alarm that restarts this service is set
 * again, so fetching recurs indefinitely.
 */
package com.liulishuo.lingoweb.cache.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.liulishuo.lingoweb.cache.Manifest;
import com.liulishuo.lingoweb.cache.CacheManager;
import com.liulishuo.lingoweb.AppLogger;
import com.liulishuo.lingoweb.util.NetworkUtil;

/**
 * fetches the manifest json over wifi and schedules a repeating refetch
 */
public class FetchManifestService extends Service {
    private PendingIntent retryIntent;
    private Thread downloadThread;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (downloadThread != null) {
            downloadThread.interrupt();
            downloadThread = null;
        }

        cancelRetry();
        if (NetworkUtil.isWifiAvailable(this)) {
            downloadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Manifest manifest = CacheManager.getInstance().getFetcher().fetchManifest();
                        // A fetch that returns after a newer start has interrupted its thread does
                        // not publish its manifest.
                        if (manifest != null && !Thread.currentThread().isInterrupted()) {
                            AppLogger.debug("FetchManifestService fetch manifest success");
                            CacheManager.getInstance().updateManifest(manifest);
                        }
                    } catch (Exception e) {
                        AppLogger.error("FetchManifestService fetch manifest error", e);
                    } finally {
                        // Runs even after an exception, and also for a superseded thread, since
                        // unlike the download service there is no current-thread check here.
                        scheduleRetry();
                    }
                }
            });
            downloadThread.start();
        } else {
            AppLogger.debug("wifi is not available schedule retry fetch");
            scheduleRetry();
        }
        return START_NOT_STICKY;
    }

    private void scheduleRetry() {
        // Request code 1 and no extras, because a restarted service fetches the manifest anew and
        // needs no data.
        if (retryIntent == null) {
            Intent intent = new Intent(getApplicationContext(), FetchManifestService.class);
            retryIntent = PendingIntent.getService(getApplicationContext(), 1, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Setting an alarm with an equal PendingIntent replaces the earlier one, so repeated
        // scheduling does not stack alarms.
        long interval = AlarmManager.INTERVAL_FIFTEEN_MINUTES;
        ((AlarmManager) getSystemService(ALARM_SERVICE))
                .setInexactRepeating(
                        AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval,
                        interval, retryIntent);
    }

    private void cancelRetry() {
        AppLogger.debug("cancelRetry FetchManifestService");

        if (retryIntent != null) {
            ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(retryIntent);
            retryIntent = null;
        }
    }

    /**
     * A failure to start the service is logged and swallowed.
     */
    public static void scheduleFetch(Context context) {
        try {
            Intent intent = new Intent(context, FetchManifestService.class);
            context.startService(intent);
        } catch (Exception e) {
            AppLogger.error("scheduleFetch", e);
        }
    }
}
