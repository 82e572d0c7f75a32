/*
 * Sends a throwable to logcat at error level, with its text and stack trace.
 */
package com.bravano.vvportal.logs;

import android.util.Log;

public final class AppLogger {

    private static final String TAG = "VVPortal";

    public static void logError(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
