/*
 * Appends timestamped lines to log.txt in an app folder on external storage. A lazily created
 * singleton holds the file path. writeLog is synchronized on the class, so lines from concurrent
 * callers don't interleave. Each call opens the file in append mode and closes it again.
 */
package com.dalvevel.tony.smarthouse.util;

import android.os.Environment;

import com.comm.ConstantInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogFile {

    private static LogFile mInstance;

    private final File file;

    private LogFile() {
        File dir = new File(Environment.getExternalStorageDirectory(), ConstantInfo.STORAGE_NAME);
        // The result of mkdirs is ignored; if the folder can't be made, the failure only surfaces
        // later as an IOException in writeLog.
        dir.mkdirs();
        file = new File(dir, "log.txt");
    }

    public static synchronized LogFile getInstance() {
        if (mInstance == null) {
            mInstance = new LogFile();
        }
        return mInstance;
    }

    public static synchronized void writeLog(String msg) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
        try (FileWriter writer = new FileWriter(getInstance().file, true)) {
            writer.write(time + " " + msg + "\n");
        } catch (IOException e) {
            // Failures go only to LogUtil, which prints nothing while the DEBUG flag is off, so a
            // lost line can go unnoticed.
            LogUtil.e("LogFile", "writeLog failed: " + e);
        }
    }
}
