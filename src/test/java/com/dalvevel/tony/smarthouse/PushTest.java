/*
 * Checks how the app registers push tokens with its server and what happens when a push arrives
 * through each platform's receiver or service. Pushes are delivered as broadcasts or a started
 * service, while topScreen fakes the running task that the receivers inspect. Every accepted push
 * must start MainActivity; opened launches that activity with the same intent and returns where it
 * forwarded, usually the ringing screen that assertCallFor checks. push builds the message bundle
 * with a time stamp in seconds, so its age decides whether a call opens. pushSettings reads back
 * what the server holds for the current device token.
 */
package com.dalvevel.tony.smarthouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.dalvevel.tony.smarthouse.activity.LoginActivity;
import com.dalvevel.tony.smarthouse.activity.MainActivity;
import com.dalvevel.tony.smarthouse.activity.player.CallingUpActivity;
import com.dalvevel.tony.smarthouse.activity.player.P2PVideoActivity;
import com.dalvevel.tony.smarthouse.service.MyFirebaseMessagingService;
import com.dalvevel.tony.smarthouse.tabview.MsgSetActivity;
import com.dalvevel.tony.smarthouse.tabview.RadioPageActivity;
import com.dalvevel.tony.smarthouse.util.UserPreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;

/** Push registration, and pushes through the Huawei, Xiaomi and Firebase receivers to MainActivity and on. */
public class PushTest extends AppTestBase {

    /**
     * The Robolectric application receives the broadcasts and records the activities they start.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void homeScreenRegistersThePushTokenOfEachPlatform() {
        logIn("13900020001", "abc123");
        // Moves the main looper's clock two seconds on, so delayed registration work runs before
        // the server is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Without a brand set, the token is sent with platform "1", and the server must hold the
        // very token saved in preferences.
        waitUntil("the Xiaomi token on the server", () -> pushSettings().contains(
                "\"push_service_platform\":\"1\",\"push_token\":\"" + UserPreferenceUtils.read("push_token", "") + "\""));

        // Another brand makes the home screen fetch a new token, which replaces the saved one; the
        // old one is kept to detect the change.
        ShadowBuild.setBrand("HUAWEI");
        String miToken = UserPreferenceUtils.read("push_token", "");
        launch(RadioPageActivity.class, null);
        waitUntil("the Huawei token", () -> !miToken.equals(UserPreferenceUtils.read("push_token", "")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitUntil("the Huawei token on the server", () -> pushSettings().contains(
                "\"push_service_platform\":\"0\",\"push_token\":\"" + UserPreferenceUtils.read("push_token", "") + "\""));

        // area_type 1 switches to platform "2"; the finally block sets it back to 0 even when a
        // wait fails.
        UserPreferenceUtils.save("area_type", 1);
        try {
            launch(RadioPageActivity.class, null);
            waitUntil("the Firebase token on the server", () -> pushSettings().contains("\"push_service_platform\":\"2\""));
            assertTrue(pushSettings().contains("\"push_token\":\"" + UserPreferenceUtils.read("push_token", "") + "\""));
        } finally {
            UserPreferenceUtils.save("area_type", 0);
        }
    }

    @Test
    public void doorbellPushThroughEachReceiverOpensTheCallScreen() {
        // Puts the home screen on top so the push is handled as if the app were open.
        topScreen(RadioPageActivity.class);
        // This receiver takes the message as JSON bytes, with a numeric msg_type and the time
        // stamp as a string of seconds.
        app.sendBroadcast(new Intent("com.huawei.android.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("msg_data", ("{\"msg_type\":1,\"device_id\":\"IPC0020002\",\"time_stamp\":\"" + now() + "\"}")
                        .getBytes(StandardCharsets.UTF_8)));
        Intent call = opened();
        assertCallFor("IPC0020002", call);
        // A camera that is not in this phone's list is answered too.
        CallingUpActivity ringing = launch(CallingUpActivity.class, call);
        // The ringing screen gets MainActivity's forwarded intent unchanged, and answering must
        // start live video.
        click(ringing, R.id.call_on_iv);
        assertEquals(P2PVideoActivity.class.getName(), shadowOf(ringing).getNextStartedActivity().getComponent().getClassName());

        // This receiver takes a Bundle under "extra"; msg_type "1" is the doorbell type every call
        // test uses.
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra("extra", push("1", "IPC0020003", now())));
        assertCallFor("IPC0020003", opened());

        // The service is created and given the push as extras of its start intent, then run with
        // start id 1.
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent().putExtras(push("1", "IPC0020004", now())))
                .create().startCommand(0, 1);
        assertCallFor("IPC0020004", opened());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the first posted notification is read; its title must be the doorbell text.
        assertEquals(app.getString(R.string.press_the_doorbell),
                shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.title"));
    }

    @Test
    public void doorbellPushMinutesLateThroughXiaomiOpensNoCall() {
        topScreen(RadioPageActivity.class);
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra("extra", push("1", "IPC0020007", "" + (System.currentTimeMillis() / 1000 - 600))));
        // The push is ten minutes old: MainActivity still starts but forwards nothing, so opened
        // returns null.
        assertNull(opened());

        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra("extra", push("1", "IPC0020007", now())));
        // The same device with a current time stamp does open the call, so the earlier push was
        // dropped for its age alone.
        assertCallFor("IPC0020007", opened());
    }

    @Test
    public void doorbellPushWithNoTaskOpenOpensTheCallScreen() {
        // An empty task list stands for a phone where the app has no running screen.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra("extra", push("1", "IPC0020008", now())));
        assertCallFor("IPC0020008", opened());
        app.sendBroadcast(new Intent("com.huawei.android.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("msg_data", ("{\"msg_type\":1,\"device_id\":\"IPC0020009\",\"time_stamp\":\"" + now() + "\"}")
                        .getBytes(StandardCharsets.UTF_8)));
        assertCallFor("IPC0020009", opened());
    }

    @Test
    public void loginElsewherePushShowsTheMessageOnTheLoginScreen() {
        topScreen(RadioPageActivity.class);
        // msg_type 101 forwards to the login screen instead of a call.
        app.sendBroadcast(new Intent("com.huawei.android.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("msg_data", "{\"msg_type\":101}".getBytes(StandardCharsets.UTF_8)));
        Intent next = opened();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        launch(LoginActivity.class, next);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.another_user_has_logined_in_other_device),
                shadowOf(dialog).getMessage().toString());
        // Confirming the dialog clears the saved flag; idle runs the work the click queued.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", UserPreferenceUtils.read("push_user_has_logined", ""));
    }

    @Test
    public void pushesAreDroppedOnTheCallOrLiveScreensWhenStaleOrWhenTheHomeScreenShows() {
        // With the ringing screen on top, a fresh push and a 25-second-old one through the service
        // must both start nothing.
        topScreen(CallingUpActivity.class);
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra("extra", push("1", "IPC0020005", now())));
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent().putExtras(push("1", "IPC0020005",
                "" + (System.currentTimeMillis() / 1000 - 25)))).create().startCommand(0, 1);
        topScreen(RadioPageActivity.class);
        // msg_type "0" together with "notified" makes a push whose notification was tapped.
        Bundle clicked = push("0", "IPC0020005", now());
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra("extra", clicked).putExtra("notified", true));
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing has been taken from the queue since the first push, so this single null covers
        // all three pushes above.
        assertNull(shadowOf(app).getNextStartedActivity());

        topScreen(MsgSetActivity.class);
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra("extra", clicked).putExtra("notified", true));
        waitUntil("the tapped notification", () -> shadowOf(app).peekNextStartedActivity() != null);
        // The tapped push is passed on as the Bundle "pushMsg", with its flag stored as a string.
        Bundle pushMsg = shadowOf(app).getNextStartedActivity().getBundleExtra("pushMsg");
        assertEquals("true", pushMsg.getString("push_notify"));
        assertEquals("0", pushMsg.getString("msg_type"));

        // This receiver's tap event carries the push as a JSON array of one-key objects.
        app.sendBroadcast(new Intent("com.huawei.android.push.intent.CLICK").setPackage(app.getPackageName())
                .putExtra("event_type", "NOTIFICATION_OPENED").putExtra("pushMsg",
                        "[{\"time_stamp\":\"" + now() + "\"},{\"msg_type\":\"1\"},{\"device_id\":\"IPC0020006\"}]"));
        assertCallFor("IPC0020006", opened());
    }

    private static String now() {
        // Seconds since the epoch, the unit the receivers compare time stamps in.
        return "" + System.currentTimeMillis() / 1000;
    }

    private static Bundle push(String type, String deviceId, String time) {
        Bundle b = new Bundle();
        b.putString("msg_type", type);
        b.putString("device_id", deviceId);
        b.putString("time_stamp", time);
        return b;
    }

    /** Makes the screen the top of the running task, where the receivers look. */
    private void topScreen(Class<?> screen) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The base activity is the same screen, giving a task that holds only this screen.
        task.topActivity = new ComponentName(app, screen.getName());
        task.baseActivity = task.topActivity;
        // Replaces any earlier list, so each call alone decides what the receivers see.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** Opens MainActivity as the push started it and returns what MainActivity opened in turn. */
    private Intent opened() {
        // Polls because the start may be recorded only after sendBroadcast has returned.
        waitUntil("the push to open MainActivity", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity main = launch(MainActivity.class, intent);
        // MainActivity forwards and finishes at once; a null return means it forwarded nothing.
        assertTrue(main.isFinishing());
        return shadowOf(main).getNextStartedActivity();
    }

    private static void assertCallFor(String deviceId, Intent intent) {
        assertEquals(CallingUpActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(deviceId, intent.getStringExtra("device_id"));
    }

    private static String pushSettings() {
        try {
            // The device token saved at login selects this device's stored settings.
            HttpURLConnection c = (HttpURLConnection) new URL("https://um.smarthouse.example:8080/dm/3rd_push/get?token="
                    + UserPreferenceUtils.read("deviceToken", "")).openConnection();
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            // Turns a network failure into a test failure that keeps its cause.
            throw new AssertionError(e);
        }
    }
}
