package com.bh.example;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.bh.weixin_sdk_plugin.WeixinSdkPlugin;
import com.example.app_native_plugin.AppNativePlugin;
import com.welritix.sdk.takingdatasdk.TakingdataSdkPlugin;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the Flutter host: registers the plugins as the generated registrant would, and stands for
 * the Dart side of their channels.
 */
public class ExampleActivity extends Activity implements PluginRegistry.Registrar, BinaryMessenger {
  private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
  /** What the plugins sent back, in order, as "<channel> <- <method> <arguments>". */
  public final List<String> received = new ArrayList<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WeixinSdkPlugin.registerWith(this);
    AppNativePlugin.registerWith(this);
    TakingdataSdkPlugin.registerWith(this);
  }

  /**
   * Calls a method on a channel as Dart does and returns the reply: the value on success,
   * "notImplemented", "error ..." when the handler throws, or "(no reply)".
   */
  public String call(String channel, String method, Object arguments) {
    // An array lets the Result below set the reply. It stays "(no reply)" when the handler answers
    // neither success nor notImplemented.
    final String[] reply = {"(no reply)"};
    try {
      // A channel no plugin registered gives a NullPointerException here, which the catch turns
      // into "error java.lang.NullPointerException".
      handlers.get(channel).onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
        @Override
        public void success(Object result) {
          // String.valueOf turns a null result into "null", which is what the tests compare
          // against.
          reply[0] = String.valueOf(result);
        }

        @Override
        public void notImplemented() {
          reply[0] = "notImplemented";
        }
      });
    } catch (RuntimeException e) {
      reply[0] = "error " + e;
    }
    return reply[0];
  }

  @Override
  public Activity activity() {
    return this;
  }

  @Override
  public Context context() {
    // This is the application context, not this activity. A plugin that needs the activity must
    // use activity().
    return getApplicationContext();
  }

  @Override
  public BinaryMessenger messenger() {
    return this;
  }

  @Override
  public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
    // A second handler on the same channel replaces the first.
    handlers.put(channel, handler);
  }

  @Override
  public void send(String channel, MethodCall call) {
    // The arguments print with their toString, so a Map shows as "{code=1, message=...}".
    String line = channel + " <- " + call.method + " " + call.arguments;
    System.out.println(line);
    received.add(line);
  }
}
