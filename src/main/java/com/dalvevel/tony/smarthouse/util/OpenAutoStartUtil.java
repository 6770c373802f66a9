/*
 * Opens the auto-start manager of the device maker's security app when the manufacturer is one of
 * two known vendors. For other manufacturers it opens this app's details page in system settings.
 * If the vendor screen can't be found, it falls back to the details page.
 */
package com.dalvevel.tony.smarthouse.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class OpenAutoStartUtil {

    public static void jumpStartInterface(Context context) {
        Intent intent = new Intent();
        // NEW_TASK lets a non-activity context, such as a service or the application, start the
        // screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
            intent.setComponent(new ComponentName("com.miui.securitycenter",
                    "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        } else if (Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
            intent.setComponent(new ComponentName("com.huawei.systemmanager",
                    "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        // A vendor screen missing on this build throws ActivityNotFoundException, so the details
        // page is tried instead. A failure of that second start is not caught.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
