package com.kf5.sdk.system.utils;

import android.content.Context;
import android.net.Uri;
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
        // as a Uri, so that a drawable's android.resource url is drawn as the drawable (a shape too), not decoded as a picture
        Glide.with(imageView).load(Uri.parse(url)).into(imageView);
    }

    /** Frees the memory cache of loaded images. */
    public void release() {
        Glide.get(context).clearMemory();
    }
}
