/*
 * Declares picking, capturing and cropping of images, plus a callback that receives a resolved
 * image uri; CameraCropHelper implements it.
 */
package com.liulishuo.brick.vendor;

import android.content.Intent;
import android.net.Uri;

/**
 * Interface used for cropping internal and external images.
 */
public interface ImageCropper {

  void pickImage();

  void takePhoto();

  void showPickDialog(String title);

  void cropCurrentImage(int outputX, int outputY);

  void cropImage(Uri uri, int outputX, int outputY);

  void resolveIntentUri(Intent intent, ResultListener listener);

  String getImagePath();

  Boolean hasCamera();

  interface ResultListener {
    void onResult(Uri uri);
  }

}
