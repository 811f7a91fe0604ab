package com.bh.weixin_sdk_plugin;

public final class R {
  private R() {
  }
}
