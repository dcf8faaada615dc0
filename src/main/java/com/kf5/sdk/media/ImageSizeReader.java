/*
 * Reads an image's pixel width and height without decoding its pixels, and returns them as {width,
 * height}.
 */
package com.kf5.sdk.media;

import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageSizeReader {
    public static int[] readSize(final File imageFile) {
        // The size stays {0, 0} when the file cannot be opened, and the stream opened here is
        // closed in finally.
        int[] size = {0, 0};

        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(imageFile);
            size = decodeSize(fileInputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return size;
    }

    /**
     * 解析图片大小
     *
     * @param is 输入字节流
     * @return 返回图片大小，width = size[0]，height = size[1]
     */
    public static int[] decodeSize(final InputStream is) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeStream only fills the out fields. The stream is read
        // but not closed here, so the caller keeps ownership of it.
        BitmapFactory.decodeStream(is, null, options);
        return new int[]{options.outWidth, options.outHeight};
    }

}
