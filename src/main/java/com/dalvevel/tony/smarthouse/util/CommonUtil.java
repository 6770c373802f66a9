/*
 * Checks whether the named activity class is the top activity of the most recent running task. It
 * returns false when the system gives no task list or an empty one.
 */
package com.dalvevel.tony.smarthouse.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class CommonUtil {

    public static boolean isForeground(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        return list != null && !list.isEmpty() && className.equals(list.get(0).topActivity.getClassName());
    }
}
