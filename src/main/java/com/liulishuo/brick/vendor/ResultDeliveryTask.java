package com.liulishuo.brick.vendor;

import android.net.Uri;
import android.util.Log;

/**
 * Task used for deliver the resolved result. The {@link #listener} could be
 * null on a {@link Runnable#run()} invoking.
 */
class ResultDeliveryTask implements Runnable {

  final CameraCropHelper helper;
  final ImageCropper.ResultListener listener;
  final Uri uri;

  ResultDeliveryTask(CameraCropHelper helper,
                     ImageCropper.ResultListener listener,
                     Uri uri) {
    this.helper = helper;
    this.listener = listener;
    this.uri = uri;
  }

  @Override
  public void run() {
    if (listener != null) {
      listener.onResult(uri);
    }
    Log.d("CameraCrop", "getUri return url -> " + uri);
  }
}
