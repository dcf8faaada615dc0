/*
 * Wraps an activity and a Loader. Each show call makes a new ImageWatcher and gives it the loader
 * before showing, so the first image is requested. It then adds the watcher at full size over
 * android.R.id.content and shows the list.
 */
package com.liulishuo.kion.teacher.thirdlib.ielse.imagewatcher;

import android.net.Uri;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

/**
 * Puts an ImageWatcher over the activity's content and shows the given images in it.
 */
public class ImageWatcherHelper {

    private final FragmentActivity activity;
    private final ImageWatcher.Loader loader;

    private ImageWatcherHelper(FragmentActivity activity, ImageWatcher.Loader loader) {
        this.activity = activity;
        this.loader = loader;
    }

    public static ImageWatcherHelper with(FragmentActivity activity, ImageWatcher.Loader loader) {
        return new ImageWatcherHelper(activity, loader);
    }

    /**
     * Returns the watcher so the caller can read its position or dismiss it; calling this again
     * stacks another watcher on top.
     */
    public ImageWatcher show(List<Uri> urlList, int initPosition) {
        ImageWatcher watcher = new ImageWatcher(activity);
        watcher.setLoader(loader);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(watcher, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        watcher.show(urlList, initPosition);
        return watcher;
    }
}
