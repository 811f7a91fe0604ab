package com.solrabex.flutter_aes;

public final class R {
    private R() {
    }
}
