/*
 * Performs the three fetches over OkHttp. Each builds a GET request, enqueues it asynchronously
 * and returns a Cancelable wrapping the Call. ConfigCallback, PackageCallback and DownloadCallback
 * parse the responses and report to the given ResultCallback on OkHttp's callback thread. Both
 * endpoint URLs are fixed when the object is constructed.
 */
package com.liulishuo.lingoweb.cache;

import java.io.File;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkHttpResourceFetcher implements ResourceFetcher {
    private OkHttpClient client;
    private final String configUrl;
    private final String packageUrl;

    /**
     * Uses a default OkHttpClient.
     */
    public OkHttpResourceFetcher(String baseUrl, String projectCode) {
        this(baseUrl, projectCode, null);
    }

    public OkHttpResourceFetcher(String baseUrl, String projectCode, OkHttpClient.Builder builder) {
        // For example, base B and code P give B/config?appId=P. projectCode is inserted without
        // URL encoding, and a trailing slash on baseUrl yields a double slash.
        configUrl = String.format("%s/config?appId=%s", baseUrl, projectCode);
        packageUrl = String.format("%s/package", baseUrl);

        if (builder != null) {
            client = builder.build();
        } else {
            client = new OkHttpClient();
        }
    }

    @Override
    public Cancelable fetchConfig(final ResultCallback<PreFetchConfig> callback) {
        Request request = new Request.Builder()
                .url(this.configUrl)
                .build();

        final Call call = client.newCall(request);
        call.enqueue(new ConfigCallback(this, callback));
        return new ConfigCancelable(this, call);
    }

    @Override
    public Cancelable fetchPackage(int packageId, String oldVersion, final ResultCallback<PackageInfo> callback) {
        // HttpUrl.parse returns null when packageUrl is not a valid http(s) URL, which makes
        // newBuilder throw here.
        HttpUrl.Builder builder = HttpUrl.parse(this.packageUrl).newBuilder();
        // The builder encodes query values. For example, pid 7 with version 1.2 requests
        // .../package?pid=7&version=1.2.
        builder.addQueryParameter("pid", String.valueOf(packageId));
        // A null oldVersion leaves out the version parameter entirely.
        if (oldVersion != null) {
            builder.addQueryParameter("version", oldVersion);
        }

        Request request = new Request.Builder()
                .url(builder.build())
                .build();

        final Call call = client.newCall(request);
        call.enqueue(new PackageCallback(this, callback));
        return new PackageCancelable(this, call);
    }

    @Override
    public Cancelable fetchResource(String url, final File destFile,
                                    final ResultCallback<Long> callback) {
        // url throws IllegalArgumentException for a malformed string, before anything is enqueued.
        Request request = new Request.Builder()
                .url(url)
                .build();

        final Call call = client.newCall(request);
        call.enqueue(new DownloadCallback(this, callback, destFile));
        return new DownloadCancelable(this, call);
    }
}
