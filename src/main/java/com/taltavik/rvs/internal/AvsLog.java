/*
 * Logging helper whose tag is the caller class's simple name and whose message is the method name
 * plus a space plus the text. A single static flag switches all output on or off for every caller.
 */
package com.taltavik.rvs.internal;

import android.util.Log;

public class AvsLog {
    /**
     * Shared by the whole process; it starts enabled.
     */
    private static boolean enable = true;

    public static void enableLog(boolean enable) {
        AvsLog.enable = enable;
    }

    public static void i(Class<?> cls, String method, String msg) {
        if (enable) {
            Log.i(cls.getSimpleName(), method + " " + msg);
        }
    }

    /**
     * The two-argument forms pass msg as the method part and an empty text, so the line is msg
     * followed by a space.
     */
    public static void d(Class<?> cls, String msg) {
        d(cls, msg, "");
    }

    public static void d(Class<?> cls, String method, String msg) {
        if (enable) {
            Log.d(cls.getSimpleName(), method + " " + msg);
        }
    }

    public static void w(Class<?> cls, String msg) {
        w(cls, msg, "");
    }

    public static void w(Class<?> cls, String method, String msg) {
        if (enable) {
            Log.w(cls.getSimpleName(), method + " " + msg);
        }
    }

    public static void e(Class<?> cls, String msg) {
        e(cls, msg, "");
    }

    public static void e(Class<?> cls, String method, String msg) {
        if (enable) {
            Log.e(cls.getSimpleName(), method + " " + msg);
        }
    }
}
