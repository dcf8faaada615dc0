/*
 * Starts the system camera once and saves the returned bitmap as a JPEG in the cache. It sets that
 * file's path as its own result and closes. A cancelled or empty capture finishes without
 * setResult, so the caller gets RESULT_CANCELED.
 */
package com.kf5.sdk.system.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a photo with the system camera and answers the chat as its camera result expects: the extras
 * "type" ("image") and "path" (the photo's file).
 */
public class CameraActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity already has the camera request in flight, so it is not sent twice.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without EXTRA_OUTPUT the camera returns a small bitmap in the "data" extra.
        Bitmap photo = data == null ? null : (Bitmap) data.getParcelableExtra("data");
        if (resultCode == RESULT_OK && photo != null) {
            File dir = new File(getCacheDir(), "kf5/camera");
            dir.mkdirs();
            // Named by the current time in milliseconds, so captures are unlikely to overwrite
            // each other.
            File file = new File(dir, System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // JPEG at quality 90; the result is set only after the stream is written, so a
                // write failure leaves no path.
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
                setResult(RESULT_OK, new Intent().putExtra("type", "image").putExtra("path", file.getPath()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
