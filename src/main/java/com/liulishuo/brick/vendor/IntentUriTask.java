/*
 * Resolves the uri of a pick or capture result off the main thread and hands it to the helper,
 * which posts it to the listener.
 */
package com.liulishuo.brick.vendor;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

/**
 * Task used by
 * {@link ImageCropper#resolveIntentUri(Intent, ImageCropper.ResultListener)}
 */
class IntentUriTask implements Runnable {

  final CameraCropHelper helper;
  final Intent intent;
  final ImageCropper.ResultListener listener;

  IntentUriTask(CameraCropHelper helper, Intent intent,
                ImageCropper.ResultListener listener) {
    this.helper = helper;
    this.intent = intent;
    this.listener = listener;
  }

  @Override
  public void run() {
    Uri uri = null;
    // A non-empty imagePath from a capture or crop wins over intent data; document uris are copied
    // to the cache first, and a null intent yields null.
    if (!TextUtils.isEmpty(helper.imagePath)) {
      uri = Uri.fromFile(new File(helper.imagePath));
    } else if (intent != null) {
      uri = intent.getData();
      Log.d("CameraCrop", "getUri origin url -> " + uri);
      uri = helper.unwrapUri(uri);
    }

    helper.deliverResult(uri, listener);
  }
}
