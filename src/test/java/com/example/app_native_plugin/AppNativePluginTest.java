/*
 * Checks the app_native_plugin channel through the example host: the version reply, saving images
 * to the photo album, and the appStatus calls the plugin sends when activities resume or pause.
 * Saved files, media scanner broadcasts and MediaStore inserts are read back from Robolectric's
 * storage and shadows.
 */
package com.example.app_native_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.bh.example.ExampleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppNativePluginTest {
  private final ExampleActivity host = Robolectric.buildActivity(ExampleActivity.class).setup().get();

  @Test
  public void repliesVersionAndRejectsUnknownMethods() {
    assertEquals("1.0.0", host.call("app_native_plugin", "appVersion", null));
    assertEquals("notImplemented", host.call("app_native_plugin", "nothing", null));
  }

  @Test
  public void savesEachImageAtHalfSizeIntoCameraAndAnnouncesIt() throws Exception {
    // The same path twice must still give two saved files, so each save needs its own name in
    // DCIM/Camera.
    String reply = host.call("app_native_plugin", "saveToPhotoAlbum",
        Collections.singletonMap("images", Arrays.asList("example/icon.png", "example/icon.png")));

    assertEquals("1", reply);
    File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles();
    assertEquals(2, saved.length);
    List<Intent> broadcasts = shadowOf(host.getApplication()).getBroadcastIntents();
    assertEquals(2, broadcasts.size());
    for (File file : saved) {
      try (InputStream in = new FileInputStream(file)) {
        // 0xFF 0xD8 is the JPEG start-of-image marker, so each saved file must be a JPEG.
        assertTrue("JPEG", in.read() == 0xFF && in.read() == 0xD8);
      }
      BitmapFactory.Options bounds = new BitmapFactory.Options();
      bounds.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(file.getPath(), bounds);
      assertEquals(300, bounds.outWidth);
      assertEquals(300, bounds.outHeight);
      boolean announced = false;
      for (Intent broadcast : broadcasts) {
        // A file counts as announced if any broadcast is a media scan carrying that file's Uri.
        // The OR keeps an earlier match from being lost to later broadcasts.
        announced |= Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(broadcast.getAction())
            && Uri.fromFile(file).equals(broadcast.getData());
      }
      assertTrue(file + " announced", announced);
    }
    assertEquals(2, shadowOf(host.getContentResolver()).getInsertStatements().size());
    assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        shadowOf(host.getContentResolver()).getInsertStatements().get(0).getUri());
  }

  @Test
  public void sendsAppStatusOnEveryResumeAndPause() {
    host.received.clear();
    // The lifecycle comes from a plain Activity, not the host, so the plugin must follow the
    // application's activities. setup resumes that activity and pause follows, giving true and
    // then false.
    ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
    other.pause();

    assertEquals(Arrays.asList("app_native_plugin <- appStatus true", "app_native_plugin <- appStatus false"),
        host.received);
  }
}
