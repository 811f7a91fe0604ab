/*
 * Answers Flutter calls on the "takingdata_sdk" method channel. registerWith stores the registrar
 * statically and installs a handler. onMethodCall either reports the Android release or starts
 * TCAgent with the caller's tdId and tdChannelId. Because of that stored registrar, registerWith
 * must run first.
 */
package com.welritix.sdk.takingdatasdk;

import android.os.Build;

import com.tendcloud.tenddata.TCAgent;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class TakingdataSdkPlugin implements MethodChannel.MethodCallHandler {
  /**
   * Static, so every handler instance sees the registrar whose activity initWelriTix passes to
   * TCAgent.
   */
  static PluginRegistry.Registrar registrar;
  /** Plugin registration. */
  public static void registerWith(PluginRegistry.Registrar r) {
    registrar = r;
    final MethodChannel channel = new MethodChannel(registrar.messenger(), "takingdata_sdk");
    channel.setMethodCallHandler(new TakingdataSdkPlugin());
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    if (call.method.equals("getPlatformVersion")) {
      result.success("Android " + Build.VERSION.RELEASE);
    } else if (call.method.equals("initWelriTix")) {
      String tdId = call.argument("tdId");
      String tdChannelId = call.argument("tdChannelId");

      TCAgent.LOG_ON = true;
      // The static registrar set in registerWith must exist before any call arrives.
      TCAgent.init(registrar.activity(), tdId, tdChannelId);
      TCAgent.setReportUncaughtExceptions(true);
      result.success(null);
    } else {
      // Unknown method names are reported back as not implemented.
      result.notImplemented();
    }
  }
}
