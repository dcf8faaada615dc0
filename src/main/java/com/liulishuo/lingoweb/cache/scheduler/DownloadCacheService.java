/*
 * Runs package downloads for a config delivered in a start intent. Each start cancels every task
 * still tracked from the previous start and interrupts its dispatch thread, then runs a
 * DownloadDispatcher on a fresh thread. The dispatcher reports each fetch it starts through
 * trackTask, which is how a later start can cancel it.
 */
package com.liulishuo.lingoweb.cache.scheduler;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.liulishuo.lingoweb.AppLogger;
import com.liulishuo.lingoweb.cache.PreFetchConfig;
import com.liulishuo.lingoweb.cache.ResourceFetcher.Cancelable;

import java.util.ArrayList;
import java.util.List;

/**
 * handle cmd of DownloadCache
 */
public class DownloadCacheService extends Service {

    /**
     * Fetches started by the current dispatcher, guarded by the instance lock shared by trackTask
     * and cancelAllTasks.
     */
    private List<Cancelable> activeTasks = new ArrayList<>();
    private Thread dispatchThread;

    /**
     * trackTask is used for tasks downloader callback,
     * PackageDownloader make sure that tasks will be tracked
     */
    final synchronized void trackTask(Cancelable task) {
        activeTasks.add(task);
    }

    private synchronized void cancelAllTasks() {
        AppLogger.debug("DownloadCacheService cancel download");

        // Copy and clear before cancelling, so the list is already empty even if a cancel call
        // throws partway.
        Cancelable[] activeTasksCopy = activeTasks.toArray(new Cancelable[0]);

        activeTasks.clear();

        for (Cancelable t : activeTasksCopy) {
            t.cancel();
        }

        if (dispatchThread != null) {
            dispatchThread.interrupt();

            dispatchThread = null;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // A null intent carries no config, so there is nothing to cancel or start.
        if (intent == null) {
            return START_NOT_STICKY;
        }

        //!!! make sure all tasks have been canceled
        cancelAllTasks();

        PreFetchConfig config = (PreFetchConfig) intent.getSerializableExtra("PreFetchConfig");

        AppLogger.debug("DownloadCacheService onStartCommand");
        if (config != null) {
            // A missing extra leaves nothing running, since earlier tasks were already cancelled
            // above.
            dispatchThread = new Thread(new DownloadDispatcher(this, config), "DownloadCacheDispatchThread");
            dispatchThread.start();
        }


        return START_NOT_STICKY;
    }

    /**
     * The config travels as a serializable extra; a failure to start the service is only logged,
     * and that config is then not downloaded.
     */
    public static void scheduleDownload(Context context, PreFetchConfig config) {
        try {
            Intent intent = new Intent(context, DownloadCacheService.class);
            intent.putExtra("PreFetchConfig", config);
            context.startService(intent);
        } catch (Exception e) {
            AppLogger.error("scheduleDownload", e);
        }
    }
}
