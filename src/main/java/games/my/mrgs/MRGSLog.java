/*
 * Wraps android.util.Log with one fixed tag; vp logs at verbose level.
 */
package games.my.mrgs;

import android.util.Log;

/**
 * The SDK's log, written to the Android log under one tag.
 */
public final class MRGSLog {
    private static final String TAG = "MRGService";

    private MRGSLog() {
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void vp(String message) {
        Log.v(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String message, Throwable t) {
        Log.e(TAG, message, t);
    }

    /**
     * Logs the class and method that called it.
     */
    public static void function() {
        // Index 0 is this method itself, so index 1 is its caller; called from Foo.bar, it logs
        // Foo's class name followed by bar.
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Log.v(TAG, caller.getClassName() + "." + caller.getMethodName());
    }
}
