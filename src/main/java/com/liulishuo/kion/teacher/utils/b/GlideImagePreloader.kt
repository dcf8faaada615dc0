/*
 * Warms Glide's cache for a model without displaying it, storing only the fetched source data on
 * disk.
 */
package com.liulishuo.kion.teacher.utils.b

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

object GlideImagePreloader {

    fun preloadImage(context: Context, model: Any?) {
        Glide.with(context)
                .load(model)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .preload()
    }
}
