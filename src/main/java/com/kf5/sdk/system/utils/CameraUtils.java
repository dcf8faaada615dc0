package com.kf5.sdk.system.utils;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

public class CameraUtils {
    public static void openCamera(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode);
    }
}
