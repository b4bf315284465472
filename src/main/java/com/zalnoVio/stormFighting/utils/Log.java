/*
 * Debug logging wrappers that write under one fixed tag and print null for a null message.
 */
package com.zalnoVio.stormFighting.utils;

public class Log {

    static final String TAG = "---------------------";

    /**
     * Because DEBUG is the constant false, every method here does nothing; setting it to true
     * routes the calls to android.util.Log.
     */
    public static final boolean DEBUG = false;

    public static void d(Object msg) {
        if (DEBUG) {
            android.util.Log.d(TAG, msg != null ? msg.toString() : "null");
        }
    }

    public static void i(Object msg) {
        if (DEBUG) {
            android.util.Log.i(TAG, msg != null ? msg.toString() : "null");
        }
    }

    public static void w(Object msg) {
        if (DEBUG) {
            android.util.Log.w(TAG, msg != null ? msg.toString() : "null");
        }
    }

    public static void e(Object msg) {
        if (DEBUG) {
            android.util.Log.e(TAG, msg != null ? msg.toString() : "null");
        }
    }

}
