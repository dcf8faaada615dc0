/*
 * Turns an image path or http URL into bitmaps or size-capped JPEG bytes. In getCompressedBytes, a
 * URL is downloaded, decoded and letterboxed onto a fixed canvas by scaleToFit, while a local file
 * is decoded with power-of-two subsampling by decodeSampled. Either bitmap then goes to
 * compressToLimit, which lowers JPEG quality until the output fits. Any failure along that path
 * returns null instead of throwing.
 */
package com.liulishuo.share.c;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class ShareImageUtil {

    /**
     * Destination canvases use ARGB_8888 and start fully transparent, so any area the drawn image
     * does not cover stays transparent.
     */
    private static final Bitmap.Config CONFIG = Bitmap.Config.ARGB_8888;

    public static byte[] getCompressedBytes(String pathOrUrl,
                                            int maxBytes,
                                            int targetShortEdge,
                                            int targetLongEdge) {
        try {
            if (!TextUtils.isEmpty(pathOrUrl) && pathOrUrl.startsWith("http")) {
                InputStream inputStream = new URL(pathOrUrl).openStream();
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                // Arguments go in as (long edge, short edge) to scaleToFit's (height, width), so
                // the canvas is targetShortEdge wide and targetLongEdge tall.
                Bitmap scaled = scaleToFit(bitmap, targetLongEdge, targetShortEdge);
                byte[] bytes = compressToLimit(scaled, maxBytes);
                return bytes;
            } else {
                // decodeSampled takes (reqWidth, reqHeight), so the short edge limits width here;
                // the result is only subsampled, not resized to exact dimensions.
                Bitmap scaled = decodeSampled(pathOrUrl, targetShortEdge, targetLongEdge);
                byte[] bytes = compressToLimit(scaled, maxBytes);
                return bytes;
            }
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Scales by the larger ratio so the source covers the whole canvas, centred, with the overflow
     * clipped equally on both sides. Example: a 400x200 source into 100x100 gives max(0.25, 0.5) =
     * 0.5, so a 200x100 image is drawn at left -50, top 0 and 50 px are cut from each side. Note
     * the (height, width) parameter order.
     */
    public static Bitmap cropToFill(Bitmap source, int height, int width) {
        if (source == null) {
            return null;
        }
        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();
        float fractionExact = Math.max(width / (float) srcWidth, height / (float) srcHeight);
        float scaledWidth = fractionExact * srcWidth;
        float scaledHeight = fractionExact * srcHeight;
        float left = (width - scaledWidth) / 2;
        float top = (height - scaledHeight) / 2;
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);
        Bitmap dest = Bitmap.createBitmap(width, height, CONFIG);
        android.graphics.Canvas canvas = new android.graphics.Canvas(dest);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        canvas.drawBitmap(source, null, targetRect, paint);
        return dest;
    }

    /**
     * Scales by the smaller ratio so the whole source fits, centred, leaving empty bands. Example:
     * a 400x200 source into 100x100 gives min(0.25, 0.5) = 0.25, so a 100x50 image is drawn at top
     * 25, leaving 25 px bands above and below.
     */
    public static Bitmap scaleToFit(Bitmap source, int height, int width) {
        if (source == null) {
            return null;
        }
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        float fractionExact = Math.min(width / (float) sourceWidth, height / (float) sourceHeight);
        float scaledWidth = fractionExact * sourceWidth;
        float scaledHeight = fractionExact * sourceHeight;
        float left = (width - scaledWidth) / 2;
        float top = (height - scaledHeight) / 2;
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);
        Bitmap dest = Bitmap.createBitmap(width, height, CONFIG);
        android.graphics.Canvas canvas = new android.graphics.Canvas(dest);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        canvas.drawBitmap(source, null, targetRect, paint);
        return dest;
    }

    /**
     * Tries JPEG quality 100, 90 and so on down to 10, keeping the first result within maxBytes;
     * if even quality 10 is too large, it returns null. The input bitmap is recycled before
     * returning, so callers must not use it afterwards.
     */
    private static byte[] compressToLimit(Bitmap bitmap, int maxBytes) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] compressedBytes = null;
        for (int quality = 100; quality > 0; quality -= 10) {
            // Clearing the stream makes size reflect only the current attempt rather than all
            // attempts added together.
            output.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
            int size = output.size();
            if (size <= maxBytes) {
                compressedBytes = output.toByteArray();
                break;
            }
        }
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return compressedBytes;
    }

    private static Bitmap decodeSampled(String filePath, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight without allocating pixels; the second
        // pass decodes with the computed sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Decodes at full size with no scaling, and returns null when the path cannot be read, the
     * download fails or decoding throws anything.
     */
    public static Bitmap decodeBitmap(String imageUrl) {
        Bitmap bitmap = null;
        try {
            if (!TextUtils.isEmpty(imageUrl) && imageUrl.startsWith("http")) {
                InputStream inputStream = new URL(imageUrl).openStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
            } else {
                bitmap = BitmapFactory.decodeFile(imageUrl);
            }
        } catch (Throwable e) {
            // decoding failures yield null
        }
        return bitmap;
    }

    /**
     * Example: a 4000x3000 image with both limits at 1000 gives halves of 2000 and 1500; both
     * exceed 1000, so the size becomes 2, then 1000 > 1000 fails and it stops at 2, decoding
     * 2000x1500.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int sampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / sampleSize) > reqHeight
                    && (halfWidth / sampleSize) > reqWidth) {
                sampleSize *= 2;
            }
        }

        return sampleSize;
    }
}
