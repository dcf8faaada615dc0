/*
 * Sizes chat thumbnails for images and videos. Pixel dimensions come from a bounds-only bitmap
 * decode or from a video frame. computeFitSize clamps them between a minimum short side
 * (narrowerDimension) and a maximum long side (roundDimension), and applyLayoutSize writes the
 * result into the view's layout params. For images, the EXIF rotation decides whether width and
 * height are swapped on the view.
 */
package com.kf5.sdk.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.kf5.sdk.system.utils.LogUtils;

import java.io.File;
import java.io.IOException;

/**
 * 图片的尺寸重置
 */
public class ImageLayoutHelper {


    public static int getExifRotation(String imagePath) {
        int result = 0;
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations map to degrees; normal, flipped or transposed
            // orientations, a missing tag, or an IOException all give 0.
            switch (rotation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    result = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    result = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    result = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }



    private static void applyLayoutSize(int width, int height, View target) {
        // The view must already have layout params; they are changed in place and set back so the
        // view lays itself out again.
        final ViewGroup.LayoutParams params = target.getLayoutParams();

        params.width = width;
        params.height = height;
        target.setLayoutParams(params);
    }

    public static ImageSize fitImageToView(String imagePath, ImageView imageThumbnail, float roundDimension, float narrowerDimension) {
        int[] imageSize = null;
        ImageSize videoSize = null;
        if (imagePath != null) {
            // readSize returns {0, 0} rather than null for an unreadable file, so imageSize is
            // null only when imagePath is null. Zero dimensions then yield a square of side
            // narrowerDimension.
            imageSize = ImageSizeReader.readSize(new File(imagePath));
        }
        if (imageSize != null) {
            videoSize = computeFitSize(imageSize[0], imageSize[1], roundDimension, narrowerDimension);
            int rotation = getExifRotation(imagePath);
            // The decoded bounds are as stored in the file, so a 90 or 270 degree EXIF rotation
            // swaps them on the view; the returned size keeps the unswapped order.
            boolean needLandscape = (rotation == 90 || rotation == 270);
            if (needLandscape) {
                applyLayoutSize(videoSize.height, videoSize.width, imageThumbnail);
            } else {
                applyLayoutSize(videoSize.width, videoSize.height, imageThumbnail);
            }
        }
        return videoSize;
    }

    public static class ImageSize {
        public int width = 0;
        public int height = 0;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }


    public static ImageSize computeFitSize(float realImageWidth, float realImageHeight, float roundDimension, float narrowerDimension) {
        if (realImageWidth <= 0 || realImageHeight <= 0) {
            return new ImageSize((int) narrowerDimension, (int) narrowerDimension);
        }

        boolean landscape = true;
        float width = realImageWidth;
        float height = realImageHeight;
        // Orient the size so that width is the short side and height the long side. landscape is
        // false only when the image was wider than tall, which makes the end of the method swap
        // the result back.
        if (realImageHeight < realImageWidth) {
            float temp = realImageHeight;
            height = realImageWidth;
            width = temp;
            landscape = false;
        } else {
            landscape = true;
        }

        float fitHeight = 0;
        float fitWidth = 0;
        // The short side is below the minimum: raise it to narrowerDimension, scale the long side
        // by the same factor, then cap it at roundDimension. With 556 and 256, a 100x1000 image
        // becomes 256x2560, capped to 256x556.
        if (width < narrowerDimension) {
            fitWidth = narrowerDimension;
            fitHeight = narrowerDimension / width * height;
            if (fitHeight > roundDimension) {
                fitHeight = roundDimension;
            }
        } else if (height > roundDimension) {
            fitHeight = roundDimension;
            fitWidth = roundDimension / height * width;
            if (fitWidth < narrowerDimension) {
                fitWidth = narrowerDimension;
            }
        } else {
            // A size already within both limits is kept as it is; the clamps above can change the
            // aspect ratio.
            fitHeight = height;
            fitWidth = width;
        }

        if (!landscape) {
            float temp = fitHeight;
            fitHeight = fitWidth;
            fitWidth = temp;
        }

        return new ImageSize((int) fitWidth, (int) fitHeight);
    }

    public static ImageSize getImageSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return new ImageSize(0, 0);
        }
        File file = new File(path);
        if (file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the bounds are decoded, so no memory is allocated for pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            LogUtils.log(options.outWidth + "========" + options.outHeight);
            return new ImageSize(options.outWidth, options.outHeight);
        } else {
            return new ImageSize(0, 0);
        }
    }

    public static ImageSize getVideoSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return new ImageSize(0, 0);
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        File file = new File(path);
        if (file.exists()) {
            Bitmap bitmap = null;
            try {
                retriever.setDataSource(file.getAbsolutePath());
                // The size comes from a decoded frame, not from metadata. In finally, after the
                // return value is built, the frame is recycled and the retriever released.
                bitmap = retriever.getFrameAtTime();
                if (bitmap == null) {
                    return new ImageSize(0, 0);
                }
                return new ImageSize(bitmap.getWidth(), bitmap.getHeight());
            } finally {
                if (bitmap != null) {
                    bitmap.recycle();
                }
                releaseRetriever(retriever);
            }
        } else {
            return new ImageSize(0, 0);
        }
    }

    public static ImageSize fitSizeToView(int originWidth, int originHeight, ImageView imageThumbnail, float roundDimension, float narrowerDimension) {
        // Unlike fitImageToView, this applies no EXIF rotation.
        ImageSize videoSize = computeFitSize(originWidth, originHeight, roundDimension, narrowerDimension);
        applyLayoutSize(videoSize.width, videoSize.height, imageThumbnail);
        return videoSize;
    }


    public static ImageSize fitVideoToView(String videoPath, ImageView imageThumbnail) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        File file = new File(videoPath);
        if (file.exists()) {
            Bitmap bitmap = null;
            try {
                retriever.setDataSource(file.getAbsolutePath());
                bitmap = retriever.getFrameAtTime();
                if (bitmap == null) {
                    return new ImageSize(0, 0);
                }
                // The limits come from the screen: item width is the maximum long side and avatar
                // width the minimum short side, which is 556 and 256 on a 1080-pixel-wide screen.
                return fitSizeToView(bitmap.getWidth(), bitmap.getHeight(), imageThumbnail, DisplayUtils.getItemWidth(imageThumbnail.getContext()),
                        DisplayUtils.getAvatarWidth(imageThumbnail.getContext()));
            } finally {
                if (bitmap != null) {
                    bitmap.recycle();
                }
                releaseRetriever(retriever);
            }
        }
        return new ImageSize(0, 0);
    }

    private static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            // Any exception from release is caught and printed, so it cannot replace the size
            // returned from the callers' try blocks.
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
