/*
 * Contract for the asynchronous network operations. Each call starts work, returns a Cancelable,
 * and later reports either a result or an exception to its ResultCallback.
 */
package com.liulishuo.lingoweb.cache;

import java.io.File;

public interface ResourceFetcher {
    interface ResultCallback<T> {
        void onSuccess(T result);

        void onFailure(Exception e);
    }

    interface Cancelable {
        void cancel();
    }

    Cancelable fetchConfig(ResultCallback<PreFetchConfig> callback);

    Cancelable fetchPackage(int packageId, String oldVersion, ResultCallback<PackageInfo> callback);

    Cancelable fetchResource(String url, File destFile, ResultCallback<Long> callback);
}
