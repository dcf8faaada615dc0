/*
 * Implements HttpFetcher on OkHttp: fetch runs a blocking GET with the given headers and wraps the
 * OkHttp response, whose status and body stream are read straight from it.
 */
package com.liulishuo.lingoweb;

import java.io.InputStream;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches pages with OkHttp for the entry-page prefetch.
 */
public class OkHttpFetcher implements HttpFetcher {

    private final OkHttpClient client;

    public OkHttpFetcher(OkHttpClient.Builder builder) {
        // Built once from the caller's builder, so its timeouts and interceptors apply to every
        // fetch.
        client = builder.build();
    }

    @Override
    public HttpResponse fetch(String url, Map<String, String> headers) throws Exception {
        Request.Builder request = new Request.Builder().url(url).get();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // OkHttp rejects a null header value, so such entries are dropped.
            if (header.getValue() != null) {
                request.header(header.getKey(), header.getValue());
            }
        }
        // execute blocks the calling thread, and an IOException from it propagates to the caller.
        final Response response = client.newCall(request.build()).execute();
        return new HttpResponse() {
            @Override
            public int getStatusCode() {
                return response.code();
            }

            @Override
            public InputStream getInputStream() {
                // Closing this stream, which the reader must do, releases the connection.
                return response.body().byteStream();
            }
        };
    }
}
