/*
 * Assorted share helpers: a toast that tolerates a null context, dp-to-pixel conversion, timestamp
 * suffixing, PNG encoding and decodeScaledBitmap. decodeScaledBitmap loads a local image that
 * either fits inside maxWidth x maxHeight or is cropped to exactly that box. It decodes in two
 * passes, first reading only the bounds to pick a sample size capped by MAX_PIXELS, then decoding
 * and resizing with createScaledBitmap and, when cropping, cutting out the centred region.
 */
package com.liulishuo.share.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;

import junit.framework.Assert;

public class ShareUtil {
    private static final String TAG = "ShareUtil";

    /**
     * Pixel budget for one decoded bitmap; inSampleSize grows until the sampled area is at or
     * below this.
     */
    private static final int MAX_PIXELS = 2764800;

    public static void showToast(Context context, int resId) {
        if (context != null) {
            Toast.makeText(context, context.getString(resId), Toast.LENGTH_SHORT).show();
        }
    }

    public static Bitmap decodeScaledBitmap(String filePath, int maxHeight, int maxWidth, boolean needCrop) {
        // A null or empty path or a non-positive limit throws AssertionFailedError, which the
        // OutOfMemoryError handler below does not catch.
        Assert.assertTrue(filePath != null && !filePath.equals("") && maxHeight > 0 && maxWidth > 0);

        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, the decode only fills outWidth and outHeight, so bitmap
            // is normally null here.
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
            if (bitmap != null) {
                bitmap.recycle();
            }

            // 计算期望的缩放比例和实际图片的缩放比例
            double expectedScale = 1.0 * options.outHeight / maxHeight;
            double actualScale = 1.0 * options.outWidth / maxWidth;

            // 选取需要的缩放比例（裁剪时小的，缩放时大的），得到图片缩放大小
            double scale = needCrop ?
                    // CROP_CENTER
                    (expectedScale > actualScale ? actualScale : expectedScale) :
                    // FIT_CENTER
                    (expectedScale < actualScale ? actualScale : expectedScale);
            int scaledHeight, scaledWidth;
            // The truncating cast feeds the chosen ratio directly into inSampleSize. Example: a
            // file 4000 wide and 3000 tall with maxWidth 500 and maxHeight 1000 gives a height
            // ratio of 3.0 and a width ratio of 8.0; fitting picks 8 and cropping picks 3.
            options.inSampleSize = (int) scale;
            if (options.inSampleSize <= 1) {
                options.inSampleSize = 1;
            }
            // 根据像素限制调整inSampleSize，防止OOM
            while (options.outHeight * options.outWidth / (options.inSampleSize * options.inSampleSize) > MAX_PIXELS) {
                options.inSampleSize++;
            }

            // Keeps the aspect ratio. Cropping fixes the axis with the smaller ratio, so the other
            // axis overshoots its limit; fitting fixes the larger ratio's axis, so the other axis
            // stays within its limit. In the crop example, ratio 3 is below 8, so height becomes
            // 1000 and width 1000*4000/3000 = 1333.
            if (needCrop) {
                if (expectedScale > actualScale) {
                    scaledWidth = maxWidth;
                    scaledHeight = (int) (1.0 * maxWidth * options.outHeight / options.outWidth);
                }else {
                    scaledHeight = maxHeight;
                    scaledWidth = (int) (1.0 * maxHeight * options.outWidth / options.outHeight);
                }
            }else {
                if (expectedScale < actualScale) {
                    scaledWidth = maxWidth;
                    scaledHeight = (int) (1.0 * maxWidth * options.outHeight / options.outWidth);
                }else {
                    scaledHeight = maxHeight;
                    scaledWidth = (int) (1.0 * maxHeight * options.outWidth / options.outHeight);
                }
            }

            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(filePath, options);
            if (bitmap == null) {
                return null;
            }
            // createScaledBitmap can return the same instance when no resize is needed, so the old
            // bitmap is recycled only when a new one was made.
            Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
            if (scaleBitmap != null && scaleBitmap != bitmap) {
                bitmap.recycle();
                bitmap = scaleBitmap;
            }

            if (needCrop) {
                // The offsets centre the maxWidth x maxHeight window; for the 1333x1000 example, x
                // = (1333-500)>>1 = 416 and y = 0.
                Bitmap cropBitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - maxWidth) >> 1, (bitmap.getHeight() - maxHeight) >> 1, maxWidth, maxHeight);
                if (cropBitmap != null && cropBitmap != bitmap) {
                    bitmap.recycle();
                    bitmap = cropBitmap;
                }
            }

            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static int dp2px(Context context, float dp) {
        return (int) dipToPixels(context, dp);
    }

    public static float dipToPixels(Context context, float dipValue) {
        if (context == null) {
            return 0;
        }
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 makes the truncation in dp2px round to the nearest pixel; e.g. 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28. A null context gives 0.
        return dipValue * metrics.density + 0.5f;
    }

    /**
     * A null input yields only the millisecond count instead of the text "null" followed by it.
     */
    public static String appendTimestamp(String input) {
        if (input == null) {
            return String.valueOf(System.currentTimeMillis());
        }
        return input + System.currentTimeMillis();
    }

    public static byte[] bitmapToPngBytes(
            Bitmap bmp) {
        byte[] bmpBytes = null;
        if (bmp != null) {
            try {
                ByteArrayOutputStream os =
                        new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument 80 has no effect on the output.
                bmp.compress(Bitmap.CompressFormat.PNG,
                        80, os);
                bmpBytes = os.toByteArray();
            } catch (Exception ex) {
                Log.e(TAG,
                        "bmp to byte array error", ex);
            }
        }
        return bmpBytes;
    }
}
