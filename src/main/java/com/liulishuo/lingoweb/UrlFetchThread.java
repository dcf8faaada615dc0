/*
 * Background fetch behind AssetResolver. It downloads the URL through the resolver's fetcher and
 * leaves a ReplayInputStream of the bytes in the resolver for acquireInputStream to take.
 */
package com.liulishuo.lingoweb;

import com.liulishuo.lingoweb.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;

class UrlFetchThread extends Thread {
    final AssetResolver resolver;
    final String url;

    UrlFetchThread(AssetResolver resolver, String url) {
        this.resolver = resolver;
        this.url = url;
    }

    @Override
    public void run() {
        BufferedInputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            HttpResponse httpResult = resolver.fetcher.fetch(url);
            // Any status other than 200 leaves no cached stream, so acquireInputStream returns
            // null.
            if (httpResult.getStatusCode() != 200) {
                resolver.cachedStream = null;
                return;
            }
            AppLogger.debug("EntranceUrlInterceptor fetch url is success");
            inputStream = new BufferedInputStream(httpResult.getInputStream());
            byte[] buffer = new byte[8192];
            int size = inputStream.read(buffer);
            outputStream = new ByteArrayOutputStream();
            while (size != -1) {
                outputStream.write(buffer, 0, size);
                // Checked after each chunk is written, so at most one 8 KB chunk is read after an
                // abort. The unread remainder stays in inputStream and the replay stream serves it
                // later.
                if (resolver.aborted.get()) {
                    AppLogger.debug("EntranceUrlInterceptor break url fetcher");
                    break;
                }
                size = inputStream.read(buffer);
            }
            AppLogger.debug("EntranceUrlInterceptor fetch url complete");
            // The streams are left open here because the replay stream now holds them.
            resolver.cachedStream = new ReplayInputStream(outputStream, inputStream);
            return;
        } catch (Exception e) {
            AppLogger.error("EntranceUrlInterceptor fetch url error", e);
        }
        FileUtils.closeQuietly(inputStream);
        FileUtils.closeQuietly(outputStream);
        resolver.cachedStream = null;
    }
}
