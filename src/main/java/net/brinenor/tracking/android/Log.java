/*
 * Sends every SDK line to android.util.Log under one tag. Only debug lines are gated, by a flag
 * that setDebugEnabled switches; info, warn and error lines are always written.
 */
package net.brinenor.tracking.android;

/**
 * SDK logger over android.util.Log with one tag; debug lines are written only once enabled.
 */
final class Log {

    private static final String TAG = "BrinenorTracking";

    /**
     * Volatile so that a switch made on one thread is seen by debug calls on any other thread.
     */
    private static volatile boolean debugEnabled = false;

    private Log() {
    }

    static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    static void debug(String message) {
        // The caller builds the message string even when the line is dropped.
        if (debugEnabled) android.util.Log.d(TAG, message);
    }

    static void info(String message) {
        android.util.Log.i(TAG, message);
    }

    static void info(String message, Throwable throwable) {
        android.util.Log.i(TAG, message, throwable);
    }

    static void warn(String message) {
        android.util.Log.w(TAG, message);
    }

    static void warn(String message, Throwable throwable) {
        android.util.Log.w(TAG, message, throwable);
    }

    static void error(String message, Throwable throwable) {
        android.util.Log.e(TAG, message, throwable);
    }
}
