package com.welritix.sdk.takingdatasdk;

public final class R {
        private R() {
        }
    }
