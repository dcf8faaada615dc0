/*
 * Opens the SDK's camera screen for a result; the request code comes back to the caller's
 * onActivityResult.
 */
package com.kf5.sdk.system.utils;

import android.app.Activity;
import android.content.Intent;

import com.kf5.sdk.system.camera.CameraActivity;

public class CameraUtils {
    public static void openCamera(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CameraActivity.class), requestCode);
    }
}
