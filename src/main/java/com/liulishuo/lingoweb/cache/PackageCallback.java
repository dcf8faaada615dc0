/*
 * Parses the response to a package request, a JSON object with an int type and a string url, into
 * a PackageInfo. It hands that, or the failure, to the ResultCallback.
 */
package com.liulishuo.lingoweb.cache;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

class PackageCallback implements Callback {
    final OkHttpResourceFetcher fetcher;
    /**
     * Raw type; this class only passes it a PackageInfo or an exception.
     */
    final ResourceFetcher.ResultCallback callback;

    PackageCallback(OkHttpResourceFetcher fetcher, ResourceFetcher.ResultCallback callback) {
        this.fetcher = fetcher;
        this.callback = callback;
    }

    @Override
    public void onFailure(@NonNull Call call,@NonNull IOException e) {
        callback.onFailure(e);
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response)
            throws IOException {
        if (response.isSuccessful()) {
            ResponseBody responseBody = response.body();

            if (responseBody != null) {
                try {
                    // Reads the whole body and closes it.
                    String body = responseBody.string();
                    JSONObject packageInfo = new JSONObject(body);
                    // A missing type or url throws, and the request is reported as a failure.
                    int type = packageInfo.getInt("type");
                    String url = packageInfo.getString("url");

                    callback.onSuccess(new PackageInfo(type, url));
                } catch (Exception e) {
                    callback.onFailure(e);
                }
            } else {
                callback.onFailure(new RuntimeException("fetchPackage responseBody is null"));
            }
        } else {
            // Here the failure is reported first and the response closed after, the reverse of the
            // other callbacks.
            callback.onFailure(
                    new RuntimeException(
                            String.format("fetchPackage is not successful statusCode = %d",
                                    response.code())));
            response.close();
        }
    }
}
