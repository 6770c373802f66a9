// Stand-in for the Rvs SDK's native base layer: system start and stop, SDK version and debug switches.
package com.taltavik.rvs.jni;

import android.content.Context;

public class NativeBase {
    public int sysInit(Context context, String configPath, String cachePath) {
        return 0;
    }

    public void sysDestroy() {
    }

    public String getSDKVersion() {
        return "";
    }

    public void enableDebug(boolean enable) {
    }

    public void closeLog() {
    }
}
