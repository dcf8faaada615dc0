/*
 * Logs each cache stage event (config fetch, package fetch, download, patch apply, zip resource
 * read) and forwards it to every registered listener. Success events pass on a duration, plus the
 * URL and byte count for downloads. Error events first turn the exception into text through
 * errorText. Listeners live in a copy-on-write set, so adding or removing one during a dispatch
 * does not disturb the loop, and a listener added twice is kept once. onResourceFromZipSuccess
 * only logs and reaches no listener.
 */
package com.liulishuo.lingoweb.cache;

import android.util.Log;

import com.liulishuo.lingoweb.AppLogger;

import java.util.concurrent.CopyOnWriteArraySet;

public class AnalyticsCollector {
    /**
     * Each dispatch loop walks a snapshot taken when the loop starts, so a listener added during a
     * callback first hears the next event, not the current one.
     */
    private final CopyOnWriteArraySet<AnalyticsListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * Joins the message and the full stack trace with no separator; a null message shows as "null"
     * at the front. A null exception yields "unknown" instead.
     */
    private String errorText(Exception e) {
        if (e != null) {
            return e.getMessage() + Log.getStackTraceString(e);
        } else {
            return "unknown";
        }
    }

    public void addListener(AnalyticsListener listener) {
        listeners.add(listener);
    }

    public void removeListener(AnalyticsListener listener) {
        listeners.remove(listener);
    }

    /**
     * The config itself only goes to the log; listeners receive just the duration.
     */
    public void onFetchConfigSuccess(PreFetchConfig preFetchConfig, long duraiont) {
        AppLogger.debug(String.format(
                "AnalyticsCollector fetchConfigSuccess preFetchConfig = %s duraiont = %d",
                preFetchConfig, duraiont));

        for (AnalyticsListener listener : listeners) {
            listener.onFetchConfigSuccess(duraiont);
        }
    }

    public void onFetchConfigError(Exception e) {
        AppLogger.error("AnalyticsCollector fetchConfigError", e);

        for (AnalyticsListener listener : listeners) {
            listener.onFetchConfigError(errorText(e));
        }
    }

    /**
     * id, oldVersion and packageInfo appear only in the log line; listeners get the duration
     * alone.
     */
    public void onFetchPackageSuccess(int id, String oldVersion, PackageInfo packageInfo, long duration) {
        AppLogger.debug(String.format(
                "AnalyticsCollector fetchPackageSuccess id = %d oldVersion = %s packageInfo = %s duration = %d",
                id, oldVersion, packageInfo, duration));

        for (AnalyticsListener listener : listeners) {
            listener.onFetchPackageSuccess(duration);
        }
    }

    public void onFetchPackageError(int id, String oldVersion, Exception e) {
        AppLogger.error(String.format(
                "AnalyticsCollector fetchPackageError id = %d oldversion = %s",
                id,
                oldVersion
        ), e);

        for (AnalyticsListener listener : listeners) {
            listener.onFetchPackageError(errorText(e));
        }
    }

    /**
     * sizeInBytes is boxed and passed on unchanged; a null size prints as "null" in the log.
     */
    public void onDownloadSuccess(String downloadUrl, Long sizeInBytes , long duration) {
        AppLogger.debug(String.format(
                "AnalyticsCollector downloadSuccess downloadUrl = %s sizeInBytes = %d duration = %d",
                downloadUrl, sizeInBytes, duration
        ));

        for (AnalyticsListener listener : listeners) {
            listener.onDownloadSuccess(downloadUrl, sizeInBytes, duration);
        }
    }

    public void onDownloadError(String url, Exception e) {
        AppLogger.error(String.format(
                "AnalyticsCollector downloadError url = %s", url
        ), e);

        for (AnalyticsListener listener : listeners) {
            listener.onDownloadError(url, errorText(e));
        }
    }

    public void onApplyPatchSuccess(long duration) {
        AppLogger.debug("AnalyticsCollector applyPatchSuccess");

        for (AnalyticsListener listener : listeners) {
            listener.onApplyPatchSuccess(duration);
        }
    }

    public void onApplyPatchError(Exception e) {
        AppLogger.error("AnalyticsCollector applyPatchError", e);

        for (AnalyticsListener listener : listeners) {
            listener.onApplyPatchError(errorText(e));
        }
    }

    public void onResourceFromZipSuccess(String pathname, long duration) {
        AppLogger.debug(String.format("getResourceFromZipSuccess url = %s duration = %d",
                pathname, duration));
    }

    /**
     * Listeners get the pathname as given, though the log line labels it url.
     */
    public void onResourceFromZipError(String pathname, Exception e) {
        AppLogger.error(String.format("getResourceFromZipError url = %s", pathname), e);

        for (AnalyticsListener listener : listeners) {
            listener.onResourceFromZipError(pathname, errorText(e));
        }
    }
}
