package com.kf5.sdk.system.mvp.presenter;

import android.content.Context;

import androidx.loader.content.Loader;

/**
 * Makes the presenter once and delivers it once; a recreated screen gets the same one from the
 * LoaderManager, and a screen that only comes back to the front is not handed it again.
 */
public class PresenterLoader<P> extends Loader<P> {
    private final PresenterFactory<P> factory;
    private P presenter;

    public PresenterLoader(Context context, PresenterFactory<P> factory) {
        super(context);
        this.factory = factory;
    }

    @Override
    protected void onStartLoading() {
        if (presenter == null) {
            presenter = factory.create();
            deliverResult(presenter);
        }
    }

    @Override
    protected void onReset() {
        presenter = null;
    }
}
