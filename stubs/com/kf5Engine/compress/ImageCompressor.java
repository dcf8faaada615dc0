// Stand-in for the KF5 engine's ImageCompressor: compresses the images of a list into a target dir
// (JPEG, longest side at most 1280 px) on a worker thread; files the filter refuses, or under the
// ignoreBy size in KB, are handed on as they are.
package com.kf5Engine.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Each file of the list is compressed on one new worker thread, in list order, and its outcome is
 * posted to the main looper. When a file is not skipped, its sample size doubles until the longest
 * side fits 1280; for example, 5000 px goes 1, 2, 4, giving 1250. The result is saved at JPEG
 * quality 80. The context passed to with is not used.
 */
public class ImageCompressor {
    private List<File> files;
    private int ignoreBy;
    private String targetDir;
    private CompressionPredicate filter;
    private OnCompressListener listener;

    public interface CompressionPredicate {
        boolean apply(String path);
    }

    public interface OnCompressListener {
        void onStart();

        void onSuccess(File file);

        void onError(Throwable e);
    }

    public static ImageCompressor with(Context context) {
        return new ImageCompressor();
    }

    public ImageCompressor load(List<File> files) {
        this.files = files;
        return this;
    }

    public ImageCompressor ignoreBy(int kilobytes) {
        this.ignoreBy = kilobytes;
        return this;
    }

    public ImageCompressor setTargetDir(String targetDir) {
        this.targetDir = targetDir;
        return this;
    }

    public ImageCompressor filter(CompressionPredicate filter) {
        this.filter = filter;
        return this;
    }

    public ImageCompressor setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    public void launch() {
        Handler main = new Handler(Looper.getMainLooper());
        listener.onStart();
        new Thread(() -> {
            for (File file : files) {
                try {
                    File result = compress(file);
                    main.post(() -> listener.onSuccess(result));
                } catch (Exception e) {
                    main.post(() -> listener.onError(e));
                }
            }
        }).start();
    }

    private File compress(File file) throws Exception {
        if ((filter != null && !filter.apply(file.getPath())) || file.length() <= ignoreBy * 1024L) {
            return file;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1280) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            throw new IllegalArgumentException("not an image: " + file);
        }
        File dir = new File(targetDir);
        dir.mkdirs();
        File out = new File(dir, System.currentTimeMillis() + "_" + file.getName() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        }
        return out;
    }
}
