package com.sdk.util;

import android.util.Log;

/**
 * The SDK's log: every message goes to android.util.Log under one tag, and nothing is written
 * once logging has been turned off with setEnabled(false).
 */
public final class Logger {
    private static final String TAG = "TradeSDK";
    /**
     * volatile, so turning logging off on one thread is seen at once by logging on others.
     */
    private static volatile boolean enabled = true;

    private Logger() {
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void log(String message) {
        if (enabled)
            Log.i(TAG, String.valueOf(message));
    }

    public static void log(Throwable t) {
        // Logged as a warning with its stack trace; logError and error log the same at error
        // level.
        if (enabled)
            Log.w(TAG, String.valueOf(t), t);
    }

    public static void logError(Throwable t) {
        if (enabled)
            Log.e(TAG, String.valueOf(t), t);
    }

    public static void debug(String message) {
        if (enabled)
            Log.d(TAG, String.valueOf(message));
    }

    public static void warn(String message) {
        if (enabled)
            Log.w(TAG, String.valueOf(message));
    }

    public static void verbose(String message) {
        if (enabled)
            Log.v(TAG, String.valueOf(message));
    }

    public static void error(Throwable t) {
        if (enabled)
            Log.e(TAG, String.valueOf(t), t);
    }
}
