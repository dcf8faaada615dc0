/*
 * Adapts a Glide load target to the image watcher's load callback, so a viewer can receive images
 * that Glide fetched.
 */
package com.liulishuo.kion.teacher.module.web

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.liulishuo.kion.teacher.thirdlib.ielse.imagewatcher.ImageWatcher

class DrawableTarget(
        private val watcherCallback: ImageWatcher.LoadCallback
): CustomTarget<Drawable>() {
    override fun onLoadFailed(drawable: Drawable?) {
        watcherCallback.onLoadFailed(drawable)
    }

    override fun onLoadCleared(drawable: Drawable?) {
        watcherCallback.onLoadCleared(drawable)
    }

    /**
     * The start placeholder is not forwarded, so the callback hears only of failure, clearing and
     * success.
     */
    override fun onLoadStarted(drawable: Drawable?) {
    }

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        watcherCallback.onResourceReady(resource)
    }
}
