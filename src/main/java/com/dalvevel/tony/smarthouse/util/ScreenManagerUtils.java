/*
 * Tracks activities in a singleton list so they can be finished together. pushActivity adds
 * entries, and popActivity or popAllActivityExceptOne removes them.
 */
package com.dalvevel.tony.smarthouse.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ScreenManagerUtils {

    private static final ScreenManagerUtils mInstance = new ScreenManagerUtils();

    private final List<Activity> activityStack = new ArrayList<Activity>();

    public static ScreenManagerUtils getInstance() {
        return mInstance;
    }

    public void pushActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void popActivity(Activity activity) {
        activityStack.remove(activity);
    }

    public void popAllActivityExceptOne(Class<?> cls) {
        // Loops over a copy because entries are removed inside the loop. The match is exact, so
        // instances of subclasses of cls are finished too.
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            if (activity.getClass() != cls) {
                activityStack.remove(activity);
                activity.finish();
            }
        }
    }
}
