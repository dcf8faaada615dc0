/*
 * Prefetches a page on a background thread while the WebView shows a small redirect page, then
 * hands over the fetched bytes when the WebView asks for that URL. start posts a timeout on the
 * main looper and launches UrlFetchThread. acquireInputStream cancels the timeout, tells the
 * thread to stop, waits for it and takes its ReplayInputStream. The thread and the caller share
 * aborted and cachedStream, and join orders the thread's write before the read.
 */
package com.liulishuo.lingoweb;

import android.os.Handler;
import android.os.Looper;

import com.liulishuo.lingoweb.util.FileUtils;

import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 包装URL的请求调度
 */

public final class AssetResolver {

    private static final int HTTP_OK = 200;

    /**
     * Marker placed in the redirect page so that isDispatchPage can tell it apart from real pages.
     */
    private static final String SIGN = "<!--LLS URL DISPATCH:)-->";

    private Handler handler;

    final AtomicBoolean aborted = new AtomicBoolean(false);

    private Thread fetchThread;

    ReplayInputStream cachedStream = null;

    private String url;

    UrlFetcher fetcher;

    private String htmlTemplate = "<html lang=\"en\"><head>" + SIGN + "" +
            "    <script>" +
            "        window.location.replace('%s')" +
            "    </script>" +
            "</head></html>";


    public AssetResolver(UrlFetcher fetcher) {
        handler = new Handler(Looper.getMainLooper());
        this.fetcher = fetcher;
    }

    public InputStream acquireInputStream(String url) {
        if (fetchThread == null || isDispatchPage(url)) {
            return null;
        }
        // Removes every pending message on this handler, including the timeout, so the direct-load
        // retry does not fire as well. The fetch thread then stops after its current chunk, and
        // the unread rest travels inside the returned stream.
        handler.removeCallbacksAndMessages(null);
        aborted.set(true);
        try {
            fetchThread.join();
            fetchThread = null;
            InputStream inputStream = cachedStream;
            cachedStream = null;
            return inputStream;
        } catch (InterruptedException e) {
            AppLogger.error("EntranceUrlInterceptor acquireInputStream is interrupted", e);
        }
        return null;
    }

    public String buildDispatchHtml(String url) {
        return String.format(htmlTemplate, url);
    }

    public boolean isDispatchPage(String url) {
        return url.contains(SIGN);
    }

    public String getUrl() {
        return url;
    }

    void release() {
        FileUtils.closeQuietly(cachedStream);
    }

    interface UrlFetcher {
        HttpResponse fetch(String url) throws Exception;
    }

    interface TimeoutListener {
        void onTimeout();
    }

    public void start(String url, long timeout, TimeoutListener timeoutListener) {
        AppLogger.debug("EntranceUrlInterceptor start url " + url);
        this.url = url;
        handler.postDelayed(new TimeoutRunnable(this, timeoutListener), timeout);
        fetchThread = new UrlFetchThread(this, url);
        fetchThread.start();
    }

}
