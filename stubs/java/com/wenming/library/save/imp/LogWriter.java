// Stand-in for LogReport's LogWriter: writes the line to the Android log.
package com.wenming.library.save.imp;

import android.util.Log;

public class LogWriter {
    public static void writeLog(String tag, String content) {
        Log.d(tag, content);
    }
}
