/*
 * Receives the result of FetchConfigService's config request: a fetched config goes to
 * CacheManager.updateConfig, which prunes stale packages and may schedule downloads, while a
 * failure is only logged and nothing is retried from here.
 */
package com.liulishuo.lingoweb.cache.scheduler;

import com.liulishuo.lingoweb.AppLogger;
import com.liulishuo.lingoweb.cache.CacheManager;
import com.liulishuo.lingoweb.cache.PreFetchConfig;
import com.liulishuo.lingoweb.cache.ResourceFetcher.ResultCallback;

class ConfigFetchCallback implements ResultCallback<PreFetchConfig> {

    final FetchConfigService service;

    ConfigFetchCallback(FetchConfigService service) {
        this.service = service;
    }

    @Override
    public void onSuccess(PreFetchConfig config) {
        AppLogger.debug("FetchConfigService fetch config success");

        CacheManager.getInstance().updateConfig(config);
    }

    @Override
    public void onFailure(Exception e) {
        AppLogger.error("FetchConfigService fetch config error", e);
    }

}
