/*
 * Keeps one shared instance and, on Android O and later, registers a notification channel with id
 * "1", name "default" and high importance through the system NotificationManager. Call getInstance
 * first so the stored context is set, then createChannel before posting any notification that uses
 * channel id "1".
 */
package com.dalvevel.tony.smarthouse.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;

public class NotificationManagerUtils {

    private Context context;

    private static NotificationManagerUtils notificationManagerUtils;

    public NotificationManagerUtils(Context context) {
        this.context = context;
    }

    /**
     * Only the first call builds the instance. Later calls return that instance and ignore their
     * context argument.
     */
    public static NotificationManagerUtils getInstance(Context context){
        if(notificationManagerUtils == null){
            notificationManagerUtils = new NotificationManagerUtils(context);
        }
        return notificationManagerUtils;
    }

    private NotificationManager getNotificationManager(Context context){
        return (NotificationManager)context.getSystemService(context.NOTIFICATION_SERVICE);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void createChannel(){
        NotificationChannel channel = new NotificationChannel("1", "default", NotificationManager.IMPORTANCE_HIGH);
         getNotificationManager(context).createNotificationChannel(channel);
    }


}
