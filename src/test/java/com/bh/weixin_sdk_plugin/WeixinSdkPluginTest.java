/*
 * Drives the WeChat plugin through the example host's channel as Dart would and checks the
 * requests it builds. The first test runs against the real SDK with no WeChat installed. The
 * second swaps the plugin's IWXAPI for a recording proxy, so each request can be read back from
 * the sent list in the order the calls were made. Every test starts from a registered app id,
 * because the pay request takes its appId from that registration.
 */
package com.bh.weixin_sdk_plugin;

import static org.junit.Assert.assertEquals;

import android.graphics.BitmapFactory;
import android.os.Build;

import com.bh.example.ExampleActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WeixinSdkPluginTest {
  private static final String CHANNEL = "weixin_sdk_plugin";
  /**
   * JUnit makes a new instance for each test, so each test gets a fresh host whose onCreate has
   * already registered all three plugins and their channel handlers.
   */
  private final ExampleActivity host = Robolectric.buildActivity(ExampleActivity.class).setup().get();
  /** What reached WeChat, which is absent: a recording IWXAPI stands for it. */
  private final List<BaseReq> sent = new ArrayList<>();

  @Before
  public void registerApp() {
    host.call(CHANNEL, "weixin_register_app", "wx0123456789");
  }

  @Test
  public void registersTheRealSdkWithoutWeChatInstalled() {
    assertEquals("Android " + Build.VERSION.RELEASE, host.call(CHANNEL, "getPlatformVersion", null));
    // A handler that replies success(null) reads as "null" through host.call, which tells it apart
    // from "(no reply)" when the handler never answers; registering a second time is accepted the
    // same way.
    assertEquals("null", host.call(CHANNEL, "weixin_register_app", "wx0123456789"));
    assertEquals("false", host.call(CHANNEL, "isInstallWeiXin", null));
    assertEquals("notImplemented", host.call(CHANNEL, "nothing", null));
  }

  @Test
  public void handsEachRequestToWeChat() {
    // The static API is replaced after the registration in @Before, so only the calls below reach
    // the proxy. Every proxied method returns true, and only sendReq arguments are kept, so
    // sent.get(n) is the n-th request made.
    WXAPiHandler.wxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
        new Class<?>[] {IWXAPI.class}, (proxy, method, args) -> {
          if (method.getName().equals("sendReq")) {
            sent.add((BaseReq) args[0]);
          }
          return true;
        });

    assertEquals("null", host.call(CHANNEL, "weixin_login", null));
    assertEquals("snsapi_userinfo", ((SendAuth.Req) sent.get(0)).scope);

    assertEquals("null", host.call(CHANNEL, "to_mini_project", "pages/index"));
    assertEquals("pages/index", ((WXLaunchMiniProgram.Req) sent.get(1)).path);

    Map<String, Object> share = new HashMap<>();
    share.put("path", "pages/goods?id=7");
    share.put("title", "Goods");
    share.put("price", "9.90");
    share.put("imageData", "example/icon.png");
    share.put("miniProgramType", 2);
    assertEquals("null", host.call(CHANNEL, "share_mini_project", share));
    SendMessageToWX.Req mini = (SendMessageToWX.Req) sent.get(2);
    // The share map carries no scene, yet the request still goes to a chat session.
    assertEquals(SendMessageToWX.Req.WXSceneSession, mini.scene);
    assertEquals("pages/goods?id=7", ((WXMiniProgramObject) mini.message.mediaObject).path);
    assertEquals(2, ((WXMiniProgramObject) mini.message.mediaObject).miniprogramType);
    assertEquals("9.90", mini.message.description);
    assertThumbnail(mini.message.thumbData, 300, 300);

    Map<String, Object> pay = new HashMap<>();
    pay.put("prepayId", "wx2014");
    pay.put("package", "Sign=WXPay");
    assertEquals("null", host.call(CHANNEL, "weixin_pay", pay));
    PayReq payReq = (PayReq) sent.get(3);
    // The map carries no appId: this value is the one registered in @Before.
    assertEquals("wx0123456789", payReq.appId);
    assertEquals("wx2014", payReq.prepayId);
    assertEquals("Sign=WXPay", payReq.packageValue);

    Map<String, Object> image = new HashMap<>();
    image.put("imagePath", "example/icon.png");
    image.put("shareType", SendMessageToWX.Req.WXSceneTimeline);
    assertEquals("null", host.call(CHANNEL, "shareImage", image));
    SendMessageToWX.Req imageReq = (SendMessageToWX.Req) sent.get(4);
    assertEquals(SendMessageToWX.Req.WXSceneTimeline, imageReq.scene);
    assertEquals("example/icon.png", ((WXImageObject) imageReq.message.mediaObject).imagePath);
    // The same source image yields a 300 by 300 thumbnail for the mini program share but 300 by
    // 496 here, so the two paths size thumbnails differently.
    assertThumbnail(imageReq.message.thumbData, 300, 496);
  }

  /**
   * Reads only the size of the encoded thumbnail: inJustDecodeBounds fills outWidth and outHeight
   * without building a bitmap, and bytes 1 to 3 of a PNG signature spell "PNG", so JPEG data or
   * raw pixels fail the format check.
   */
  private static void assertThumbnail(byte[] png, int width, int height) {
    BitmapFactory.Options bounds = new BitmapFactory.Options();
    bounds.inJustDecodeBounds = true;
    BitmapFactory.decodeByteArray(png, 0, png.length, bounds);
    assertEquals("PNG", new String(png, 1, 3));
    assertEquals(width, bounds.outWidth);
    assertEquals(height, bounds.outHeight);
  }
}
