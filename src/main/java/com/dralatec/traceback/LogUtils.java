package com.dralatec.traceback;

import android.util.Log;

/**
 * The SDK's log; debug lines are written only while {@link #logDebug} is set.
 */
public final class LogUtils {
    /**
     * Off by default; errors are logged whatever its value.
     */
    public static boolean logDebug;

    private LogUtils() {
    }

    public static void LogDebug(String tag, String message) {
        if (logDebug) {
            Log.d(tag, message);
        }
    }

    public static void LogError(String tag, String message) {
        Log.e(tag, message);
    }

    public static void LogError(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
