/*
 * Turns the HTTP response to a config request into a PreFetchConfig and delivers it, or the
 * failure, to a ResultCallback. The body must be a JSON array of objects, each with an int pid, a
 * string version, an offlinePath string array and an optional md5. Network errors, non-2xx
 * statuses, a missing body and any parse error all end in callback.onFailure.
 */
package com.liulishuo.lingoweb.cache;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

class ConfigCallback implements Callback {
    final OkHttpResourceFetcher fetcher;
    /**
     * Raw type, so onSuccess accepts any object; this class only ever passes it a PreFetchConfig.
     */
    final ResourceFetcher.ResultCallback callback;

    ConfigCallback(OkHttpResourceFetcher fetcher, ResourceFetcher.ResultCallback callback) {
        this.fetcher = fetcher;
        this.callback = callback;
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
                try {
                    // string() reads the whole body into memory and closes it.
                    String body = responseBody.string();
                    JSONArray configs = new JSONArray(body);
                    // Sized to the entry count; entries skipped below leave the list shorter.
                    ArrayList<PreFetchConfig.PreFetchPackage> packages = new ArrayList<>(configs.length());

                    for (int i = 0; i < configs.length(); i++) {
                        JSONObject obj = configs.getJSONObject(i);
                        // getInt and getString throw on a missing key, which fails the whole
                        // config rather than skipping this entry.
                        int pid = obj.getInt("pid");
                        String version = obj.getString("version");
                        // Stays null when the key is absent.
                        String md5 = null;
                        if (obj.has("md5")) {
                            md5 = obj.getString("md5");
                        }
                        // offlinePath is required; an empty array gives a package whose isSupport
                        // never matches.
                        JSONArray offlinePathArray = obj.getJSONArray("offlinePath");
                        String[] offlinePath = new String[offlinePathArray.length()];
                        for (int j = 0; j < offlinePathArray.length(); j++) {
                            offlinePath[j] = offlinePathArray.getString(j);
                        }

                        // Entries with an empty version are dropped instead of failing the parse.
                        if (!TextUtils.isEmpty(version)) {
                            packages.add(new PreFetchConfig.PreFetchPackage(pid, version, md5,
                                    offlinePath));
                        }
                    }

                    callback.onSuccess(new PreFetchConfig(packages));
                } catch (Exception e) {
                    callback.onFailure(e);
                }
            } else {
                callback.onFailure(
                        new RuntimeException("fetchConfig responseBody is null"));
            }
        } else {
            // Closes the unread response so its connection is released before the status code is
            // reported.
            response.close();
            callback.onFailure(
                    new RuntimeException(
                            String.format("fetchConfig is not successful statusCode = %d",
                                    response.code())));
        }
    }
}
