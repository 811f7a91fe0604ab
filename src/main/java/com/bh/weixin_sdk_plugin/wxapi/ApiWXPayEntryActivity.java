/*
 * Receives WeChat's payment callback and turns the response error code into a map holding a
 * message and a numeric code. It sends that map to Dart as "wxpay_result" on the channel saved by
 * WXAPiHandler, then finishes. Both onCreate and onNewIntent route the intent through
 * WXAPiHandler.wxApi, so registration must already have happened.
 */
package com.bh.weixin_sdk_plugin.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bh.weixin_sdk_plugin.WXAPiHandler;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;
import java.util.Map;

public class ApiWXPayEntryActivity extends Activity implements IWXAPIEventHandler {
  private IWXAPI api;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WXAPiHandler.wxApi.handleIntent(getIntent(), this);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    // setIntent keeps getIntent pointing at the latest callback intent.
    setIntent(intent);
    WXAPiHandler.wxApi.handleIntent(intent, this);
  }

  @Override
  public void onResp(BaseResp resp) {
    // Map the WeChat pay error code to the message and code sent over the channel
    Map<String, Object> result = new HashMap<>();
    if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
      result.put("message", "支付成功");
      result.put("code", 1);
    } else if (resp.errCode == BaseResp.ErrCode.ERR_COMM) {
      result.put("message", "支付失败");
      result.put("code", -3);
    } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
      result.put("message", "中途取消");
      result.put("code", -2);
    } else if (resp.errCode == BaseResp.ErrCode.ERR_UNSUPPORT) {
      result.put("message", "微信不支持");
      result.put("code", -6);
    } else {
      result.put("message", "网络出错");
      result.put("code", -3);
    }

    WXAPiHandler.mChannel.invokeMethod("wxpay_result", result);
    // The activity closes after reporting, whatever the outcome.
    ApiWXPayEntryActivity.this.finish();
  }

  @Override
  public void onReq(BaseReq req) {

  }
}
