package com.liulishuo.kion.teacher.module.web

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.a.e
import com.bumptech.glide.request.transition.Transition
import com.liulishuo.kion.teacher.thirdlib.ielse.imagewatcher.ImageWatcher

class DrawableTarget(
        private val watcherCallback: ImageWatcher.LoadCallback
): e<Drawable>() {
    override fun e(drawable: Drawable?) {
        watcherCallback.onLoadFailed(drawable)
    }

    override fun h(drawable: Drawable?) {
        watcherCallback.onLoadCleared(drawable)
    }

    override fun f(drawable: Drawable?) {
    }

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        watcherCallback.onResourceReady(resource)
    }
}
