/*
 * Holds the WeChat API object, channel and context shared by the plugin and the entry activities.
 * registerApp must run before anything uses wxApi, because wxApi is null until then.
 */
package com.bh.weixin_sdk_plugin;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.flutter.plugin.common.MethodChannel;

public class WXAPiHandler {
    public static MethodChannel mChannel;
    static Context topContext;
    public static IWXAPI wxApi;

    public static void registerApp(String appId, Context context, MethodChannel channel) {
        topContext = context;
        mChannel = channel;
        wxApi = WXAPIFactory.createWXAPI(context, null);
        wxApi.registerApp(appId);
    }
}
