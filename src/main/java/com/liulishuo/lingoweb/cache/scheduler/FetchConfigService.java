/*
 * Requests a fresh config each time it is started, handing the result to ConfigFetchCallback.
 */
package com.liulishuo.lingoweb.cache.scheduler;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.liulishuo.lingoweb.AppLogger;
import com.liulishuo.lingoweb.cache.CacheManager;
import com.liulishuo.lingoweb.cache.ResourceFetcher.Cancelable;

public class FetchConfigService extends Service {

    private Cancelable call;

    public static void schedule(Context mContext) {
        //TODO: dispatch work manager??

        try {
            Intent intent = new Intent(mContext, FetchConfigService.class);

            mContext.startService(intent);
        } catch (Exception e) {
            AppLogger.error("scheduleFetch", e);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }

        // Cancels the request kept from an earlier start before replacing it; call holds only the
        // latest one.
        if (call != null) {
            call.cancel();
        }

        // Needs CacheManager.init to have run with a non-null fetcher, as getFetcher is
        // dereferenced directly; the handle is kept for cancellation on the next start.
        call = CacheManager.getInstance().getFetcher().fetchConfig(new ConfigFetchCallback(this));

        return START_NOT_STICKY;
    }

}
