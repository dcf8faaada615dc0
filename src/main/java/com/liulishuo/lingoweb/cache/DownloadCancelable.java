/*
 * Aborts an enqueued download by cancelling its OkHttp Call; a call that already finished is
 * unaffected.
 */
package com.liulishuo.lingoweb.cache;

import okhttp3.Call;

class DownloadCancelable implements ResourceFetcher.Cancelable {
    final OkHttpResourceFetcher fetcher;
    final Call call;

    DownloadCancelable(
            OkHttpResourceFetcher fetcher,
            final Call call) {
        this.fetcher = fetcher;
        this.call = call;
    }

    @Override
    public void cancel() {
        call.cancel();
    }
}
