// Stand-in for the LogReport crash-log library: takes its settings; nothing is collected or uploaded.
package com.wenming.library;

import android.content.Context;

import com.wenming.library.save.imp.CrashWriter;
import com.wenming.library.upload.http.HttpReporter;

public class LogReport {
    private static final LogReport INSTANCE = new LogReport();

    public static LogReport getInstance() {
        return INSTANCE;
    }

    public LogReport setCacheSize(long cacheSize) {
        return this;
    }

    public LogReport setLogDir(Context context, String logDir) {
        return this;
    }

    public LogReport setWifiOnly(boolean wifiOnly) {
        return this;
    }

    public LogReport setLogSaver(CrashWriter logSaver) {
        return this;
    }

    public void setUploadType(HttpReporter uploadType) {
    }

    /**
     * Unlike the library's init, this installs no crash handler.
     */
    public void init(Context context) {
    }
}
