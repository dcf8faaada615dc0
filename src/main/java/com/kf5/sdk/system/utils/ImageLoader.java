package com.kf5.sdk.system.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageLoader {
    private final Context context;

    private ImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ImageLoader getInstance(Context context) {
        return new ImageLoader(context);
    }

    public void loadImage(String url, ImageView imageView) {
        Glide.with(imageView).load(url).into(imageView);
    }

    /** Frees the memory cache of loaded images. */
    public void release() {
        Glide.get(context).clearMemory();
    }
}
