/*
 * Thin wrappers that send info and error messages to the Android Log under the given tag.
 */
package com.solvodor.zrt.p2p.utils;

import android.util.Log;

public class P2PLogUtils {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
