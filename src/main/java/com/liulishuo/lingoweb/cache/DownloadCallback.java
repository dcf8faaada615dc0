/*
 * Streams a successful download response into the target file, creating parent directories first,
 * then reports the size taken from the network Content-Length header. Write failures, non-2xx
 * statuses and a missing body go to callback.onFailure instead.
 */
package com.liulishuo.lingoweb.cache;

import androidx.annotation.NonNull;

import com.liulishuo.lingoweb.AppLogger;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

class DownloadCallback implements Callback {
    final OkHttpResourceFetcher fetcher;
    final ResourceFetcher.ResultCallback callback;
    final File file;

    DownloadCallback(OkHttpResourceFetcher fetcher, ResourceFetcher.ResultCallback callback, File file) {
        this.fetcher = fetcher;
        this.callback = callback;
        this.file = file;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        callback.onFailure(e);
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response)
            throws IOException {
        if (response.isSuccessful()) {
            ResponseBody responseBody = response.body();

            if (responseBody != null) {
                // The mkdirs result is ignored; if the directory cannot be made, opening the sink
                // throws and is reported as a failure.
                file.getParentFile().mkdirs();

                try {
                    BufferedSink sink = Okio.buffer(Okio.sink(file));
                    // The finally closes the file even when writeAll fails; a failure in close is
                    // caught below like a write failure.
                    try {
                        sink.writeAll(responseBody.source());
                    } finally {
                        sink.close();
                    }
                } catch (IOException e) {
                    callback.onFailure(e);
                    return;
                }

                // Stays -1 when the header is absent or unparsable, or when the response came from
                // cache with no network leg.
                long contentLength = -1L;
                Response networkResponse = response.networkResponse();

                if (networkResponse != null) {
                    try {
                        // Reads the header from the network response, not the final one. For
                        // example, a header of 2048 gives 2048, while a missing header falls back
                        // to "-1".
                        contentLength = Long.parseLong(networkResponse.header("Content-Length", "-1"));
                    } catch (Exception e) {
                        AppLogger.error("getContent-Length from response error", e);
                    }
                }

                // The reported size is the header value, not a count of the bytes actually
                // written.
                callback.onSuccess(contentLength);
            } else {
                callback.onFailure(new RuntimeException("download responseBody is null"));
            }
        } else {
            // Closes the unread response to release its connection before reporting the status
            // code.
            response.close();
            callback.onFailure(
                    new RuntimeException(
                            String.format("download is not successful statusCode = %d",
                                    response.code())));
        }
    }
}
