/*
 * Drives picking, capturing and cropping of images through other activities. Each launch goes
 * through the fragment when one was given and otherwise through the activity. The shared imagePath
 * field holds the latest capture or crop output file. pickImage and showPickDialog clear it, so
 * resolveIntentUri, which runs on a worker thread, reads the pick intent's data instead. Images
 * are written to a cache subdirectory named by directoryName, and above Android M file paths are
 * turned into content uris by FileProvider with the given authority. Callers forward permission
 * results to onRequestPermissionsResult, and results are posted back on the main thread through
 * mainHandler.
 */
package com.liulishuo.brick.vendor;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.liulishuo.brick.R;
import com.liulishuo.brick.util.PermissionUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;

// common REQUEST code , start with 11000
public class CameraCropHelper implements ImageCropper {
   /**
    * Request codes for the capture, pick and crop launches; they are public so the result handler
    * of the activity or fragment can tell the results apart.
    */
   public static final int REQUEST_CAMERA = 11001;
   public static final int REQUEST_PICK = 11002;
   public static final int REQUEST_CROP = 11003;
   /**
    * Private code for the camera permission request; onRequestPermissionsResult reacts only to
    * this code.
    */
   private static final int REQUEST_PERMISSION = 21001;
   private static final String TAG = "CameraCrop";

   /**
    * Name of the subdirectory under the external cache dir where captured, copied and cropped
    * images are written.
    */
   private final String directoryName;
   /**
    * FileProvider authority; if no matching provider covers the cache directory, getUriForFile
    * throws and the capture or crop is dropped.
    */
   private final String authority;

   private Activity mContext;
   /**
    * Optional; when non-null, activities are started from it so results arrive at the fragment
    * rather than the activity.
    */
   private Fragment fragment;
   private PermissionRequester permissionRequester;
   /**
    * Bound to the main looper so postCrop and deliverResult run their tasks on the UI thread even
    * when called from worker threads.
    */
   private Handler mainHandler;

   public CameraCropHelper(@NonNull Activity context,
                           @NonNull String directoryName,
                           @NonNull String authority,
                           @NonNull PermissionRequester requester) {
      this(context, null, directoryName, authority, requester);
   }

   public CameraCropHelper(@NonNull Activity context,
                           Fragment fragment,
                           @NonNull String directoryName,
                           @NonNull String authority,
                           @NonNull PermissionRequester requester) {
      mContext = context;
      this.fragment = fragment;
      this.directoryName = directoryName;
      this.authority = authority;
      permissionRequester = requester;
      mainHandler = new Handler(Looper.getMainLooper());

      Log.d(TAG, "SHARE_AUTHORITY -> " + this.authority);
   }

   /**
    * Package-private so IntentUriTask can read it; holds the absolute path of the latest capture
    * target or crop output, and is empty once a pick is started.
    */
   String imagePath = "";

   /**
    * Names the file after the current millis and records its path in imagePath before the camera
    * runs; returns null if FileProvider rejects the file, which makes takePhoto abort.
    */
   private Uri createCaptureUri() {
      final String path = getCacheDirectory().getAbsolutePath();
      File file = new File(path, String.valueOf(System.currentTimeMillis()) +
             ".jpg");

      imagePath = file.getAbsolutePath();
      Uri uri = null;
      try {
         uri = FileProvider.getUriForFile(mContext, authority, file);
      } catch (Exception e) {
         Log.e(TAG, e.getMessage(), e.getCause());
      }
      return uri;
   }

   private File getCacheDirectory() {
      // Creates the subdirectory on demand so every caller can place files in it directly.
      File dir = new File(mContext.getExternalCacheDir() + File.separator + directoryName);
      if (!dir.exists()) dir.mkdirs();
      return dir;
   }

   // crop with uri on input
   // file path only holds the output file path
   final void startActionCrop(Uri uri, int outputX, int outputY) {
      if (uri == null) {
         Log.d(TAG, "startActionCrop uri is null, cancel crop -> ");
         return;
      }
      // Above Android M a non-content uri, such as a file uri, is rewritten to a FileProvider
      // content uri, since file uris cannot be handed to other apps there; a failure cancels the
      // crop.
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
         String scheme = uri.getScheme();
         if (!scheme.equalsIgnoreCase("content")) {
            try {
               uri = FileProvider.getUriForFile(mContext, authority, new File(uri.getPath()));
            } catch (Exception e) {
               Log.e(TAG, e.getMessage(), e.getCause());
               return;
            }
         }
      }

      Log.d(TAG, "startActionCrop with correct uri -> " + uri);
      Intent intent = new Intent("com.android.camera.action.CROP");
      intent.setDataAndType(uri, "image/*");

      // The crop result goes to a new millis-named cache file, and imagePath now points there so
      // getImagePath returns the cropped file after REQUEST_CROP.
      final File out = getCacheDirectory();
      File outputFile = new File(out, System.currentTimeMillis() + ".jpg");
      Uri outputUri = Uri.fromFile(outputFile);
      imagePath = outputFile.getAbsolutePath();

      intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
      intent.putExtra("crop", "true");
      // Aspect values equal the output size, so outputX 200 and outputY 100 ask for a 2:1 crop
      // area at 200 by 100 pixels.
      intent.putExtra("aspectX", outputX);
      intent.putExtra("aspectY", outputY);
      intent.putExtra("outputX", outputX);
      intent.putExtra("outputY", outputY);
      intent.putExtra("scale", true);
      intent.putExtra("scaleUpIfNeeded", true);
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            // Lets the crop activity read and write the content input uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      }
      startActivityForResult(intent, REQUEST_CROP);
   }

   /**
    * Single launch point: the fragment, when set, receives the result; otherwise the activity
    * does.
    */
   private void startActivityForResult(Intent intent, int request) {
      if (fragment != null) {
         fragment.startActivityForResult(intent, request);
      } else {
         mContext.startActivityForResult(intent, request);
      }
   }

   @Override
   public String getImagePath() {
      return imagePath;
   }

   @Override
   public void pickImage() {
      // Clears the last path so IntentUriTask falls back to the intent data of the pick result.
      imagePath = "";
      Intent intentImage = new Intent();
      intentImage.setType("image/*");
      intentImage.setAction(Intent.ACTION_GET_CONTENT);
      Intent picker = Intent.createChooser(intentImage, mContext.getString(R.string.brick_photo_pick));
      startActivityForResult(picker, REQUEST_PICK);
   }

   /**
    * Copies the document behind the uri into a millis-named cache file in 1 KB chunks; an
    * exception, a null descriptor or an invalid one yields null.
    */
   private File saveDocumentFile(Uri uri) {
      ParcelFileDescriptor parcelFileDescriptor = null;
      FileInputStream fis = null;
      FileOutputStream fos = null;
      try {
         parcelFileDescriptor = mContext.getContentResolver().openFileDescriptor(uri, "r");
         if (parcelFileDescriptor == null) {
            Log.e(TAG, "saveDocumentFile mContext.getContentResolver() return null");
            return null;
         }
         FileDescriptor fd = parcelFileDescriptor.getFileDescriptor();
         if (!fd.valid()) {
            Log.e(TAG, "saveDocumentFile fileDescriptor is not valid");
            return null;
         }
         fis = new FileInputStream(fd);
         File dir = getCacheDirectory();
         File file = new File(dir, System.currentTimeMillis() + ".jpg");
         fos = new FileOutputStream(file);
         int len = 0;
         byte[] buffer = new byte[1024];
         while ((len = fis.read(buffer)) > 0) {
            fos.write(buffer, 0, len);
         }
         return file;
      } catch (Exception e) {
         Log.e(TAG, "readShareFileFromServer error : " + e.getMessage(), e.getCause());
         return null;
      } finally {
         // Closes input, output and descriptor in that order; a close failure is only printed and
         // does not change the returned file.
         try {
            if (fis != null)
               fis.close();
            if (fos != null)
               fos.close();
            if (parcelFileDescriptor != null)
               parcelFileDescriptor.close();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   // document uris are copied into the cache directory and replaced by a file uri
   final Uri unwrapUri(Uri uri) {
      // Only document-provider uris on KitKat and up are copied; other uris pass through
      // unchanged, and a failed copy turns the result into null.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(mContext, uri)) {
         File file = saveDocumentFile(uri);
         if (file != null) {
            uri = Uri.fromFile(file);
         } else {
            uri = null;
         }
      }
      return uri;
   }

   @TargetApi(Build.VERSION_CODES.M)
   public void requestCameraPermission(@NonNull Activity activity) {
      activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION);
   }

   @Override
   public Boolean hasCamera() {
      Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
      for (int i = 0, cameraCount = Camera.getNumberOfCameras(); i < cameraCount; i++) {
         Camera.getCameraInfo(i, cameraInfo);
         if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return true;
         }
      }
      return false;
   }

   @Override
   public void takePhoto() {
      // Without camera permission, control goes to the requester and stops here; the capture
      // restarts from onRequestPermissionsResult once permission is granted.
      if (PermissionUtils.needsCameraPermission(mContext)) {
         permissionRequester.requestPermission(this);
         return;
      }

      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      // The extra with value 2 is added only when a front-facing camera was found.
      if (hasCamera()) {
         intent.putExtra("camerasensortype", 2);
      }
      final Uri uri = createCaptureUri();
      // A null uri means FileProvider rejected the file, so no capture is started.
      if (uri == null) return;
      intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
         // also attach the output uri as clip data on older platforms
         intent.setClipData(ClipData.newRawUri("", uri));
      }
      // If no app handles the capture intent, a toast is shown instead of launching.
      if (intent.resolveActivity(mContext.getPackageManager()) != null) {
         startActivityForResult(intent, REQUEST_CAMERA);
      } else {
         Toast.makeText(mContext, R.string.brick_no_camera_hint,
               Toast.LENGTH_SHORT).show();
      }
   }

   @Override
   public void showPickDialog(String title) {
      // Clears imagePath before either option runs; the listener receives index 0 for the camera
      // item and 1 for the album item.
      imagePath = "";
      final CharSequence[] items = new CharSequence[2];
      items[0] = mContext.getString(R.string.brick_photo_from_camera);
      items[1] = mContext.getString(R.string.brick_photo_from_album);

      AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
      if (!TextUtils.isEmpty(title)) builder.setTitle(title);
      builder.setItems(items, new DialogClickListener(this));
      AlertDialog dialog = builder.create();
      dialog.setCanceledOnTouchOutside(true);
      dialog.show();
   }

   /**
    * Fragment-side request; the result reaches the fragment, which must forward it to
    * onRequestPermissionsResult.
    */
   public void requestCameraPermissionFromFragment(@NonNull Fragment fragment) {
      fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION);
   }

   public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
      // Checks only the first permission and grant result, which matches the single-permission
      // arrays both request methods send; a denial does nothing.
      if (requestCode == REQUEST_PERMISSION && permissions.length > 0 && grantResults.length > 0) {
         if (Manifest.permission.CAMERA.equals(permissions[0])) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               takePhoto();
            }
         }
      }
   }

   /**
    * Supplied by the caller to ask for camera permission; it may call either request method here,
    * and must route the result back to onRequestPermissionsResult.
    */
   public interface PermissionRequester {
      void requestPermission(@NonNull CameraCropHelper helper);
   }

   @Override
   public void cropCurrentImage(int sizeX, int sizeY) {
      // A prior capture or crop must have set imagePath; after a pick the path is empty and
      // nothing happens.
      if (TextUtils.isEmpty(imagePath)) {
         Log.e(TAG, "may you should invoke startActionCrop(Uri, int, int");
         return;
      }
      Uri uri = null;
      // Builds a content uri above Android M and a plain file uri otherwise; a FileProvider
      // failure leaves uri null and stops here.
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
         try {
            uri = FileProvider.getUriForFile(mContext, authority, new File(imagePath));
         } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e.getCause());
         }
      } else {
         uri = Uri.fromFile(new File(imagePath));
      }

      Log.e(TAG, "startActionCrop with uri -> " + uri);
      if (uri == null) return;
      cropImage(uri, sizeX, sizeY);
   }

   final void postCrop(Uri uri, int sizeX, int sizeY) {
      // Schedules a UriShowTask on the main thread with the uri and target size.
      mainHandler.post(new UriShowTask(this, uri, sizeX, sizeY));
   }

   @Override
   public void cropImage(Uri originalUri, int sizeX, int sizeY) {
      Log.d(TAG, "startActionCrop with origin uri -> " + originalUri);
      // The original uri is handled by UriLoadTask on a new thread, not on the caller's thread.
      new Thread(new UriLoadTask(this, originalUri, sizeX, sizeY)).start();
   }

   @Override
   public void resolveIntentUri(Intent pickIntent, ResultListener listener) {
      // Runs IntentUriTask on a new thread; the listener is called back on the main thread through
      // deliverResult.
      new Thread(new IntentUriTask(this, pickIntent, listener)).start();
   }

   /**
    * Posts the resolved uri to the listener on the main thread.
    */
   void deliverResult(Uri resultUri, ResultListener listener) {
      // The listener may be null; ResultDeliveryTask then only logs the uri.
      mainHandler.post(new ResultDeliveryTask(this, listener, resultUri));
   }
}
