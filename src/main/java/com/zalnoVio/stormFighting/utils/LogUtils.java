/*
 * Info-level logging under a fixed tag, with one helper per handler event that logs a fixed
 * message.
 */
package com.zalnoVio.stormFighting.utils;

public class LogUtils {

    private static String TAG = "tag--------";

    /**
     * Unlike Log, this method writes on every call with no debug switch; a null object logs as
     * null.
     */
    public static void log(Object object) {
        android.util.Log.i(TAG, object != null ? object.toString() : "null");
    }

    public static void handlerPause() {
        if (true) {
            log("handler pause");
        }
    }

    public static void handlerResume() {
        if (true) {
            log("handler resume");
        }
    }

    public static void handlerTouchBegin() {
        if (true) {
            log("handler touch begin");
        }
    }

    public static void handlerTouchCancel() {
        if (true) {
            log("handler touch cancel");
        }
    }

    public static void handlerTouchEnd() {
        if (true) {
            log("handler touch end");
        }
    }
}
