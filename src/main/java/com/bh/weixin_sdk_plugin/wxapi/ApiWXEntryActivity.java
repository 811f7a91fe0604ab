/*
 * Receives WeChat's callback intents for non-pay requests through WXAPiHandler.wxApi. When a login
 * succeeds, it sends the authorization code to Dart as "weixin_login" on the registered channel,
 * then closes itself.
 */
package com.bh.weixin_sdk_plugin.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bh.weixin_sdk_plugin.WXAPiHandler;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class ApiWXEntryActivity  extends Activity implements IWXAPIEventHandler {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WXAPiHandler.wxApi.handleIntent(getIntent(), this);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    // setIntent keeps getIntent in step with the newest callback intent.
    setIntent(intent);
    WXAPiHandler.wxApi.handleIntent(intent, this);
  }

  @Override
  public void onResp(BaseResp resp) {
    if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
        if (resp instanceof SendAuth.Resp) {
         final SendAuth.Resp sp = (SendAuth.Resp) resp;
         WXAPiHandler.mChannel.invokeMethod("weixin_login", sp.code);
      }
    }
    // Finishes on every response, including failed logins and non-auth responses, none of which
    // are reported to Dart.
    ApiWXEntryActivity.this.finish();
  }

  @Override
  public void onReq(BaseReq req) {
  }
}
