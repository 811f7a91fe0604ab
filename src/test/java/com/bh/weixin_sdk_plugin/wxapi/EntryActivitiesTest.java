/*
 * Plays WeChat's answers back to the plugin's entry activities and checks what they send to Dart
 * over the weixin_sdk_plugin channel. answer packs a response into the bundle WeChat would send
 * and lets the SDK's sender start the activity. It then builds that activity from the recorded
 * intent, and its create step handles the response. The tests compare host.received with the
 * expected lines.
 */
package com.bh.weixin_sdk_plugin.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bh.example.ExampleActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EntryActivitiesTest {
  private final ExampleActivity host = Robolectric.buildActivity(ExampleActivity.class).setup().get();

  @Before
  public void registerApp() {
    host.call("weixin_sdk_plugin", "weixin_register_app", "wx0123456789");
    // Cleared so that only what the entry activities send is compared.
    host.received.clear();
  }

  @Test
  public void loginSendsTheCodeOnlyOnSuccessAndAlwaysFinishes() throws Exception {
    SendAuth.Resp ok = new SendAuth.Resp();
    ok.code = "auth-code";
    assertTrue(answer(".wxapi.WXEntryActivity", ok).isFinishing());
    assertEquals(Arrays.asList("weixin_sdk_plugin <- weixin_login auth-code"), host.received);

    SendAuth.Resp cancelled = new SendAuth.Resp();
    // errCode stays at 0 for the successful answer. Only the cancel sets it, and that answer must
    // add nothing to received.
    cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
    assertTrue(answer(".wxapi.WXEntryActivity", cancelled).isFinishing());
    assertEquals(1, host.received.size());
  }

  @Test
  public void payReportsEveryResult() throws Exception {
    List<String> expected = new ArrayList<>();
    int[] errCodes = {0, -1, -2, -5, -4};
    // Each errCode is paired by index with the map the plugin must send. For example, -1 and -4
    // both become code -3.
    String[] results = {"{code=1, message=支付成功}", "{code=-3, message=支付失败}", "{code=-2, message=中途取消}",
        "{code=-6, message=微信不支持}", "{code=-3, message=网络出错}"};
    for (int i = 0; i < errCodes.length; i++) {
      PayResp resp = new PayResp();
      resp.errCode = errCodes[i];
      assertTrue(answer(".wxapi.WXPayEntryActivity", resp).isFinishing());
      expected.add("weixin_sdk_plugin <- wxpay_result " + results[i]);
    }
    assertEquals(expected, host.received);
  }

  /**
   * Delivers WeChat's answer as WeChat does, to the entry the manifest names, and starts the
   * activity that entry stands for.
   */
  private Activity answer(String entry, BaseResp resp) throws Exception {
    MMessageActV2.Args args = new MMessageActV2.Args();
    args.targetPkgName = host.getPackageName();
    args.targetClassName = host.getPackageName() + entry;
    args.bundle = new Bundle();
    resp.toBundle(args.bundle);
    args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
    assertTrue(MMessageActV2.send(host, args));

    // Robolectric does not launch the activity; it only records the intent. The intent's component
    // is the manifest entry, and that entry's targetActivity names the class to build.
    Intent sent = shadowOf(host.getApplication()).getNextStartedActivity();
    String target = host.getPackageManager().getActivityInfo(sent.getComponent(), 0).targetActivity;
    return Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class), sent).create().get();
  }
}
