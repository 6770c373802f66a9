// Stand-in for LogReport's CrashWriter (the crash-log saver).
package com.wenming.library.save.imp;

import android.content.Context;

public class CrashWriter {
    public CrashWriter(Context context) {
    }
}
