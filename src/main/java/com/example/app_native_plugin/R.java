package com.example.app_native_plugin;

public final class R {
  private R() {
  }
}
