/*
 * Handles FCM data messages that carry a msg_type, a device_id and a time_stamp in seconds. It
 * looks up the device's nickname in DBManager and shows a notification titled from a string
 * resource chosen by msg_type. For type "1" it does this only when the push is at most 20 seconds
 * old, and it then also records the push time on the device and opens MainActivity with a
 * "pushMsg" bundle. sendNotification builds the notification with the channel API on Android O and
 * later and with NotificationCompat below that.
 */
package com.dalvevel.tony.smarthouse.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.activity.MainActivity;
import com.dalvevel.tony.smarthouse.db.DBManager;
import com.dalvevel.tony.smarthouse.db.bean.CameraDevice;
import com.dalvevel.tony.smarthouse.util.LogUtil;

import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        System.out.println("zg 11111111111111");
        LogUtil.e(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            LogUtil.e(TAG, "Message data payload: " + remoteMessage.getData());

            Intent intent = new Intent();
            Map<String, String> extra = remoteMessage.getData();
            intent.setClass(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            Bundle bundle = new Bundle();
            bundle.putString("msg_type", extra.get("msg_type"));
            bundle.putString("device_id", "" + extra.get("device_id"));
            bundle.putString("push_time", "" + extra.get("time_stamp"));
            // Intent 传递这个 bundle
            intent.putExtra("pushMsg", bundle);
            String nickname = "";
            LogUtil.e(TAG, "111111111111111111111111111");
            // A device missing from the database leaves the nickname empty, and the notification
            // body is then an empty string instead of the bracketed name.
            CameraDevice cameraDevice = DBManager.getInstance(getApplicationContext()).queryDevice(extra.get("device_id"));
            if (cameraDevice != null) {
                nickname = cameraDevice.getNickName();
            }
            // Parsing through Double accepts a fractional timestamp and drops the fraction, e.g.
            // "1500000000.7" becomes 1500000000.
            long pushTime = Double.valueOf(extra.get("time_stamp")).longValue();
            LogUtil.e(TAG, "2222222222222222: " + pushTime);
            Calendar cal = Calendar.getInstance();
            // The seconds become milliseconds; setting a time zone afterwards does not change the
            // instant, so pushTime stays time_stamp × 1000.
            cal.setTimeInMillis(pushTime * 1000);
            cal.setTimeZone(TimeZone.getDefault());
            pushTime = cal.getTimeInMillis();
            LogUtil.e(TAG, "2222222222222222: " + pushTime + ", curTime: " + System.currentTimeMillis() + ",  time: " + (System.currentTimeMillis() - pushTime)/1000);
            // Any msg_type other than "0", "1" and "2" produces no notification and no activity
            // start.
            if (extra.get("msg_type").equals("0")) {       //sb_moved
                sendNotification(getResources().getString(R.string.sb_moved), TextUtils.isEmpty(nickname) ? "" : "【" + nickname+ "】");
            } else if (extra.get("msg_type").equals("2")) { //power_lower
                sendNotification(getResources().getString(R.string.power_lower), TextUtils.isEmpty(nickname) ? "" : "【" + nickname + "】");
            } else if (extra.get("msg_type").equals("1")) {  //press_the_doorbell
                // Doorbell pushes older than 20000 ms are dropped; e.g. a push stamped 25 s before
                // now does nothing, while one stamped 12 s ago notifies.
                if (System.currentTimeMillis() - pushTime <= 20000) {
                    sendNotification(getResources().getString(R.string.press_the_doorbell), TextUtils.isEmpty(nickname) ? "" : "【" + nickname + "】");
                    if (cameraDevice != null) {
                        cameraDevice.setPushTime(System.currentTimeMillis());
                        DBManager.getInstance(getApplicationContext()).updateDevice(cameraDevice);
                    }

                    // The Intent was built earlier but is started only here, so only a fresh
                    // doorbell push opens MainActivity; the NEW_TASK flag is needed because a
                    // service Context starts it.
                    getApplicationContext().startActivity(intent);
                }
            }

        }
    }

    /**
     * Schedule a job using FirebaseJobDispatcher.
     */
    private void scheduleJob() {
        // Builds a job with only a tag and schedules it through the Google Play driver.
        FirebaseJobDispatcher dispatcher =
                new FirebaseJobDispatcher(new GooglePlayDriver(this));
        com.firebase.jobdispatcher.Job myJob = dispatcher.newJobBuilder()
                .setTag("my-job-tag")
                .build();
        dispatcher.schedule(myJob);
    }

    private void handleNow() {
        LogUtil.e(TAG, "Short lived task is done.");
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     */
    private void sendNotification(String title, String messageBody) {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Android O and later require a channel id, and "1" is used for every notification, so
        // that channel has to exist for the notification to be shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            System.out.println("sendNotification 1111111");
            Notification notification =new  Notification.Builder(this, "1")
                                        .setSmallIcon(R.drawable.app_icon)
                                        .setContentTitle(title)
                                        .setContentText(messageBody)
                                        .setAutoCancel(true)
                                        .setWhen(System.currentTimeMillis())
                                        .setSound(defaultSoundUri).build();
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Notification id 0 is reused, so each new notification replaces the previous one; on
            // O and later the same notification is also used to put the service in the foreground
            // with id 1.
            notificationManager.notify( 0, notification);
            startForeground(1, notification);

        } else {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.app_icon)
                    .setContentTitle(title)
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setSound(defaultSoundUri);
            LogUtil.e("sendNotification 2222222");
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify( 0, notificationBuilder.build());
        }


    }
}
