/*
 * Shared loader the image watcher calls for each image: each call wraps the watcher's callback in
 * a new DrawableTarget and loads the URI with Glide.
 */
package com.liulishuo.kion.teacher.module.web

import android.content.Context
import android.net.Uri
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.liulishuo.kion.teacher.thirdlib.ielse.imagewatcher.ImageWatcher

object ImageWatcherLoader: ImageWatcher.Loader {
    override fun load(context: Context, uri: Uri, watcherCallback: ImageWatcher.LoadCallback) {
        val drawableTarget = DrawableTarget(watcherCallback)

        Glide.with(context)
                .load(uri)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(drawableTarget)
    }
}
