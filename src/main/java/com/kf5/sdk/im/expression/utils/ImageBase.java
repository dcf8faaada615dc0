package com.kf5.sdk.im.expression.utils;

import android.content.Context;

/**
 * Builds image URIs that image loaders understand from a local file or a drawable id.
 */
public class ImageBase {
    public enum Scheme {
        FILE("file://"), DRAWABLE("android.resource://");

        final String prefix;

        Scheme(String prefix) {
            this.prefix = prefix;
        }
    }

    public static String getImagePath(Scheme scheme, Context context, String value) {
        if (scheme == Scheme.DRAWABLE) {
            return scheme.prefix + context.getPackageName() + "/" + value;
        }
        return scheme.prefix + value;
    }
}
