/*
 * Forwards messages to the Android log only while SmartApplication.DEBUG is set. It uses one
 * shared tag unless the caller supplies a tag or an object.
 */
package com.dalvevel.tony.smarthouse.util;

import android.util.Log;

import com.dalvevel.tony.smarthouse.SmartApplication;

public class LogUtil {

    private static final String TAG = "SmartHouse";

    public static void d(String msg) {
        if (SmartApplication.DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (SmartApplication.DEBUG) {
            Log.i(tag, msg);
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    /**
     * The tag is the simple class name of obj, e.g. "LogFile" for a LogFile instance; obj must not
     * be null.
     */
    public static void e(Object obj, String msg) {
        e(obj.getClass().getSimpleName(), msg);
    }

    public static void e(String tag, String msg) {
        if (SmartApplication.DEBUG) {
            Log.e(tag, msg);
        }
    }
}
