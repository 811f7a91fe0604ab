// Stand-in for TalkingData's analytics agent, which no registry serves. It sends nothing anywhere.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TCAgent {
    private static final String TAG = "TCAgent";
    public static boolean LOG_ON;

    public static void init(Context context, String appId, String channelId) {
        if (LOG_ON) {
            Log.i(TAG, "init appId=" + appId + " channelId=" + channelId + " on " + context);
        }
    }

    /** Logs each crash, then passes it on to the handler that was there before. */
    public static void setReportUncaughtExceptions(boolean report) {
        if (!report) {
            return;
        }
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            Log.e(TAG, "uncaught exception in " + thread.getName(), e);
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        });
    }
}
