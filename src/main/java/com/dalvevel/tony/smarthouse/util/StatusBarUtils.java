/*
 * Switches status bar icons between dark and light on an activity's window. It first sets a
 * vendor-specific hidden flag chosen by type, and then the platform light-status-bar flag on
 * Android 6.0 and later. StatusBarLightMode asks for dark icons suited to a light bar, and
 * StatusBarDarkMode for light icons.
 */
package com.dalvevel.tony.smarthouse.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtils {

    /**
     * Type 1 takes the reflective extra-flags route and type 2 the reflective layout-params field.
     * Any other value skips vendor code and only applies the platform flag.
     */
    private static final int TYPE_MIUI = 1;
    private static final int TYPE_FLYME = 2;

    public static void StatusBarLightMode(Activity activity, int type) {
        setDarkIcons(activity, type, true);
    }

    public static void StatusBarDarkMode(Activity activity, int type) {
        setDarkIcons(activity, type, false);
    }

    private static void setDarkIcons(Activity activity, int type, boolean dark) {
        Window window = activity.getWindow();
        try {
            if (type == TYPE_MIUI) {
                Class<?> params = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                int flag = params.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(params);
                Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
                // The second argument is the mask. Passing the flag as the value sets it and
                // passing 0 clears it, leaving other extra flags untouched.
                setExtraFlags.invoke(window, dark ? flag : 0, flag);
            } else if (type == TYPE_FLYME) {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                // Sets or clears only the dark-icon bit; e.g. value 0b100 with bit 0b1 becomes
                // 0b101 when dark and stays 0b100 when light.
                meizuFlags.setInt(lp, dark ? value | bit : value & ~bit);
                window.setAttributes(lp);
            }
        } catch (Exception e) {
            LogUtil.e("StatusBarUtils", "vendor status bar mode not set: " + e);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
