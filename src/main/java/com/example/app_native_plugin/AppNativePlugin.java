/*
 * Serves the "app_native_plugin" channel. It returns the app's version name, and it saves a list
 * of image files into DCIM/Camera, registering each one with the media store and the media
 * scanner. registerWith also hooks application-wide activity lifecycle callbacks, so every resume
 * and pause of any activity pushes "appStatus" true or false to Dart. The registrar is kept in a
 * static field and supplies the context for both calls.
 */
package com.example.app_native_plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class AppNativePlugin implements MethodChannel.MethodCallHandler {
  /**
   * Static so that onMethodCall on the handler instance can reach the context.
   */
  static PluginRegistry.Registrar registrar;
  public static void registerWith(PluginRegistry.Registrar registrar) {
    final MethodChannel channel = new MethodChannel(registrar.messenger(), "app_native_plugin");
    channel.setMethodCallHandler(new AppNativePlugin());
    AppNativePlugin.registrar = registrar;

    // These callbacks fire for every activity in the application, so moving from one activity to
    // another sends false and then true without the app leaving the foreground.
    registrar.activity().getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
      String TAG = "tag";
      @Override
      public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

      }

      @Override
      public void onActivityStarted(Activity activity) {

      }

      @Override
      public void onActivityResumed(Activity activity) {
        channel.invokeMethod("appStatus", true);
        Log.e(TAG, "went foreground");
      }

      @Override
      public void onActivityPaused(Activity activity) {
        channel.invokeMethod("appStatus", false);
        Log.e(TAG, "went background");
      }

      @Override
      public void onActivityStopped(Activity activity) {

      }

      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

      }

      @Override
      public void onActivityDestroyed(Activity activity) {

      }
    });

  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    if (call.method.equals("appVersion")) {
      result.success(getVerName(registrar.context()));
    }  else if (call.method.equals("saveToPhotoAlbum")) {
        boolean havePermission = hasPermission(registrar.context(), "Manifest.permission.WRITE_EXTERNAL_STORAGE");
        if (havePermission) {
          // images is a list of file paths; each one is decoded at half size and written out again
          // as a JPEG.
          List list = call.argument("images");
          // Starts at 1 and drops to 0 at the first failed write; nothing sets it back to 1.
          int saved = 1;
          for(int i = 0;i < list.size();i++){

            String photoName = System.currentTimeMillis() + ".jpg";
            Bitmap bitmap = BitmapFactory.decodeFile((String)list.get(i), getBitmapOption(2));
            // The target folder is DCIM/Camera under external storage; mkdirs also creates any
            // missing parents. Its result is not checked, so a folder that cannot be created shows
            // up as a failed write below.
            String path = Environment.getExternalStorageDirectory() + File.separator
                    + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
            new File(path).mkdirs();
            File file = null;
            FileOutputStream outputStream = null;
            try {
              file = new File(path, photoName);
              // photoName now holds the full path; it is used both to open the stream and as the
              // media store title.
              photoName = file.toString();

              outputStream = new FileOutputStream(photoName);
              // If decoding returned null this throws, and the catch skips this image.
              bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            } catch (Exception e) {
              e.getStackTrace();
              saved = 0;
              // continue skips the media store insert and the scan for this image, but the finally
              // block still closes the stream first.
              continue;
            } finally {
              try {
                if (outputStream != null) {
                  outputStream.close();
                }
              } catch (IOException e) {
                e.printStackTrace();
              }
            }

            // insertImage stores a further copy of the decoded bitmap through the content
            // resolver, in addition to the JPEG just written.
            MediaStore.Images.Media.insertImage(registrar.context().getContentResolver(), bitmap, photoName, null);
            // The scan broadcast asks the media scanner to index the written file so that it
            // appears in galleries.
            final Intent in = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            in.setData(uri);
            registrar.context().sendBroadcast(in);
          }
          // Reports 1 only when every image was saved.
          result.success(saved);
        } else {
          // Without permission nothing is saved and 0 is returned.
          result.success(0);
        }

    } else {
      result.notImplemented();
    }
  }


  /**
   * Same decode options as in the WeChat plugin: the sample size divides each dimension, so 2
   * turns a 1000x800 image into 500x400.
   */
  private static BitmapFactory.Options getBitmapOption(int inSampleSize) {
    System.gc();
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inPurgeable = true;
    options.inSampleSize = inSampleSize;
    return options;
  }

  /**
   * Reads versionName for the app's own package from the package manager; if the lookup throws
   * NameNotFoundException, the empty string is returned instead.
   */
  public static String getVerName(Context context) {
    String verName = "";
    try {
      verName = context.getPackageManager().
              getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return verName;
  }

  // No real check is made; the permission is always reported as granted
  private boolean hasPermission(Context context, String permission) {
    return true;
  }
}
