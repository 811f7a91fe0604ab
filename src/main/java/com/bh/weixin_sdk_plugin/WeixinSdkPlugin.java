/*
 * Answers Flutter calls on the "weixin_sdk_plugin" channel by building WeChat SDK requests: login,
 * launching or sharing a mini program, payment, image sharing and an install check. registerWith
 * creates the channel and keeps it and the registrar in static fields. A later
 * "weixin_register_app" call hands both to WXAPiHandler. That call must come before every other
 * call except getPlatformVersion, since they all go through WXAPiHandler.wxApi. The stored app id
 * is reused in pay requests, and the login and pay outcomes are sent back later by the wxapi entry
 * activities on the same channel.
 */
package com.bh.weixin_sdk_plugin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelpay.PayReq;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.ByteArrayOutputStream;

public class WeixinSdkPlugin implements MethodChannel.MethodCallHandler {

    /**
     * Static so that the handler instance created in registerWith can reach the activity; a later
     * registerWith overwrites it.
     */
    static PluginRegistry.Registrar registrar;
    /**
     * Set by weixin_register_app and copied into each PayReq; null until that call has run.
     */
    static String wxappId;
    static MethodChannel _channel;

    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "weixin_sdk_plugin");
        channel.setMethodCallHandler(new WeixinSdkPlugin());

        WeixinSdkPlugin.registrar = registrar;
        _channel = channel;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + Build.VERSION.RELEASE);
        } else if (call.method.equals("weixin_register_app")) {
            // The argument here is the app id string itself, not a map.
            wxappId = (String) call.arguments;
            WXAPiHandler.registerApp(wxappId, registrar.activity(), _channel);
            result.success(null);
        } else if (call.method.equals("weixin_login")) {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            // Login, mini program and pay calls answer null once the request is sent; their outcome
            // arrives later from the entry activities over the channel.
            WXAPiHandler.wxApi.sendReq(req);
            result.success(null);
        } else if (call.method.equals("to_mini_project")) {
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = "YOUR_MINI_PROGRAM_ID";
            // Concatenating with an empty string turns a null argument into the text "null"
            // instead of throwing.
            req.path = "" + call.arguments;
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
            WXAPiHandler.wxApi.sendReq(req);
            result.success(null);
        } else if (call.method.equals("share_mini_project")) {
            String miniQrUrl = call.argument("path");
            String title = call.argument("title");
            String price = call.argument("price");
            String iconUrl = call.argument("imageData");
            // Unboxing the Integer argument into an int throws if the key is absent.
            int miniProgramType = call.argument("miniProgramType");
            // Sample size 2 decodes at half width and half height, so a 600x600 icon becomes
            // 300x300 before it becomes the thumbnail.
            Bitmap bmp = BitmapFactory.decodeFile(iconUrl, getBitmapOption(2));

            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            miniProgramObj.webpageUrl = "https://open.weixin.qq.com";
            miniProgramObj.miniprogramType = miniProgramType;
            miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";
            miniProgramObj.path = miniQrUrl;
            WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
            msg.title = title;
            msg.description = price;  
            // bmpToByteArray recycles bmp once it has compressed it, so bmp must not be touched
            // after this line.
            msg.thumbData = bmpToByteArray(bmp, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds, turned into text, serves as the transaction id.
            req.transaction = System.currentTimeMillis() + "";
            req.message = msg;
            // Mini program cards always go to a chat session, whereas shareImage takes its scene
            // from the caller.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            WXAPiHandler.wxApi.sendReq(req);
            result.success(null);
        } else if (call.method.equals("weixin_pay")) {
            PayReq req = new PayReq();
            req.appId = wxappId;
            req.partnerId = call.argument("partnerId");
            req.prepayId = call.argument("prepayId");
            req.nonceStr = call.argument("nonceStr");
            req.timeStamp = call.argument("timeStamp");
            req.packageValue = call.argument("package");
            req.sign = call.argument("sign");
            req.extData = "extData";
            WXAPiHandler.wxApi.sendReq(req);
            result.success(null);
        } else if (call.method.equals("isInstallWeiXin")) {
            result.success(WXAPiHandler.wxApi.isWXAppInstalled());
        } else if (call.method.equals("shareImage")) {
            String bpImagePath = call.argument("imagePath");
            // shareType is passed straight through as the SendMessageToWX scene value.
            int share_type = call.argument("shareType");
            Bitmap bp = BitmapFactory.decodeFile(bpImagePath, getBitmapOption(1));
            WXImageObject imageObj = new WXImageObject(bp);
            imageObj.imagePath = bpImagePath;
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imageObj;
            // The thumbnail is scaled to a fixed 300x496, whatever the source aspect ratio.
            Bitmap smallBmp = Bitmap.createScaledBitmap(bp, 300, 496, true);
            bp.recycle();
            msg.thumbData = bmpToByteArray(smallBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            req.scene = share_type;
            WXAPiHandler.wxApi.sendReq(req);
            result.success(null);
        } else {
            // Any other method name reports notImplemented back to Dart.
            result.notImplemented();
        }
    }


    /**
     * Builds decode options with the given sample size: 1 keeps full size and 2 halves each
     * dimension. It also requests a garbage collection before every decode that uses it.
     */
    private static BitmapFactory.Options getBitmapOption(int inSampleSize) {
        System.gc();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inSampleSize = inSampleSize;
        return options;
    }

    /**
     * Encodes the bitmap as PNG and returns the bytes; the quality value of 100 has no effect for
     * lossless PNG. When needRecycle is true the bitmap is recycled, so callers must not reuse it.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        // The bytes are copied out before the stream is closed; closing a ByteArrayOutputStream
        // does not affect them.
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
