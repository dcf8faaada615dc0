package com.kf5.sdk.system.base;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

/**
 * A KF5 screen with a presenter P kept by a loader; the presenter is set in onLoadFinished.
 */
public abstract class BaseMVPActivity<P, V> extends BaseKf5Activity implements LoaderManager.LoaderCallbacks<P> {
    public P presenter;
    protected boolean isInitialized;

    protected abstract int getLayoutId();

    @Override
    protected int getLayoutResId() {
        return getLayoutId();
    }

    @Override
    protected void initWidgets() {
        super.initWidgets();
        initViews();
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    protected void initViews() {
    }

    /** Shows a status in the title; null keeps the title as it is. */
    protected void refreshStatus(String status) {
        if (status != null) {
            setTitleContent(status);
        }
    }

    @Override
    public void onLoadFinished(Loader<P> loader, P data) {
        presenter = data;
    }

    @Override
    public void onLoaderReset(Loader<P> loader) {
        presenter = null;
    }
}
