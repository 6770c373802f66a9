/*
 * Robolectric tests log an account in, register a camera with the backend, open live view and then
 * Settings, change values, and check that they come back on a later visit. The helpers start
 * screens by hand. open builds the activity named by the last started intent and pauses the one
 * below; back, close and returned resume the parent and hand on any result. Controllers are kept
 * in screens so closeScreens can tear them down. The system properties camera.id, camera.sdcard
 * and camera.online configure the camera and are cleared after each test. Holding the Camera.class
 * monitor keeps the camera from answering.
 */
package com.dalvevel.tony.smarthouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalvevel.tony.smarthouse.activity.LoginActivity;
import com.dalvevel.tony.smarthouse.activity.player.P2PVideoActivity;
import com.dalvevel.tony.smarthouse.bean.CommonReturnBean;
import com.dalvevel.tony.smarthouse.bean.InterruptMsgBean;
import com.dalvevel.tony.smarthouse.db.DBManager;
import com.dalvevel.tony.smarthouse.db.bean.CameraDevice;
import com.dalvevel.tony.smarthouse.tabview.RadioPageActivity;
import com.dalvevel.tony.smarthouse.util.HttpResponceCallback;
import com.dalvevel.tony.smarthouse.util.RequestApiDataUtils;
import com.dalvevel.tony.smarthouse.util.UserPreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import stubs.camera.Camera;
import stubserver.BackendServer;

/** Camera settings from live view: each value goes to the camera (or the server) and is read back on the next visit. */
public class SettingsTest extends AppTestBase {

    /**
     * Insertion order is the order screens were opened, which lets closeScreens destroy them from
     * the top down.
     */
    private final Map<Activity, ActivityController<Activity>> screens = new LinkedHashMap<>();
    /**
     * home is the device list that ownCamera produces, and live is the live view; settingsAgain
     * and the back steps rely on both.
     */
    private Activity home;
    private Activity live;

    @After
    public void closeScreens() {
        // Copied before reversing so the map itself is untouched. Each screen goes through pause,
        // stop and destroy, newest first, as Android would close a stack.
        List<ActivityController<Activity>> open = new ArrayList<>(screens.values());
        Collections.reverse(open);
        open.forEach(screen -> screen.pause().stop().destroy());
        System.clearProperty("camera.id");
        System.clearProperty("camera.sdcard");
        System.clearProperty("camera.online");
    }

    /**
     * Runs one backend call and waits for either outcome. Success yields the result object and
     * failure yields the message String, so a caller that casts the value expects success. A
     * success with a null result is never recorded, and the wait keeps going.
     */
    private static Object request(Consumer<HttpResponceCallback> call) {
        AtomicReference<Object> reply = new AtomicReference<>();
        call.accept(new HttpResponceCallback() {
            public void onResponceStart(String apiName) { }
            public void onLoading(String apiName, long count, long current) { }
            public void onSuccess(String apiName, String base, Object result) { reply.set(result); }
            public void onFailure(String apiName, Throwable t, int errorNo, String msg) { reply.set(msg); }
        });
        waitUntil("the server's reply", () -> reply.get() != null);
        return reply.get();
    }

    private static Activity logInAgain(String user) {
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.login_et_username, user);
        type(login, R.id.login_et_password, "abc123");
        click(login, R.id.login_btn);
        waitUntil("the home screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        // A fresh login is needed whenever the home list must be fetched again from the server.
        return next(login);
    }

    private static View camera(Activity home) {
        ListView list = (ListView) home.findViewById(R.id.fragment_devices_lv);
        // Returns the first row only when the adapter has more items than footers. For example,
        // one item with one footer means an empty list and null. getView with no convertView
        // builds a new row view from the adapter data, not the one on screen.
        return list.getAdapter().getCount() > list.getFooterViewsCount() ? list.getAdapter().getView(0, null, list) : null;
    }

    /** The user has the stand-in camera (id and type of its own) in the list of a new account. */
    private void ownCamera(String user, String id, String type) {
        // Set before anything reaches the camera; closeScreens clears it again.
        System.setProperty("camera.id", id);
        String server = ((RadioPageActivity) logIn(user, "abc123")).getDeviceServer();
        String token = UserPreferenceUtils.read("deviceToken", "");
        // The device is first added to the account and then given its type and login, and the
        // second call depends on the first.
        request(cb -> RequestApiDataUtils.getInstance().getAddDevice(server, token, id, "0", "1", CommonReturnBean.class, cb));
        request(cb -> RequestApiDataUtils.getInstance().setDeviceInfor(server, token, id, type, "", "admin", "123456", CommonReturnBean.class, cb));
        // Logging in again makes the home list load the newly added device.
        home = logInAgain(user);
        // The row only opens live view once the local database has the device's password and
        // server and the row is clickable.
        waitUntil("the camera in the list", () -> {
            CameraDevice device = DBManager.getInstance(home).queryDevice(id);
            return device != null && device.getDevicePassword() != null && device.getDeviceServer() != null
                    && camera(home) != null && camera(home).findViewById(R.id.framelayout).isClickable();
        });
    }

    /** Live view from the list, then its Settings. */
    private Activity openSettings(String user, String id, String type) {
        ownCamera(user, id, type);
        camera(home).findViewById(R.id.framelayout).performClick();
        live = open(home);
        // Settings is opened only after live view reports a connection.
        waitUntil("live view", () -> ((P2PVideoActivity) live).getIsDeviceConnected());
        return settingsAgain();
    }

    private Activity settingsAgain() {
        live.findViewById(R.id.top_toolbar_tv).performClick();
        Activity settings = open(live);
        // The wait dialog hides once the camera's values are loaded, so settings are read only
        // after that.
        waitUntil("the camera's settings", () -> settings.findViewById(R.id.wait_dialog).getVisibility() == View.GONE);
        return settings;
    }

    @SuppressWarnings("unchecked")
    private Activity open(Activity from) {
        // getNextStartedActivity consumes the intent, so each started screen can be opened only
        // once. A missing intent fails the test.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen opened by " + from.getClass().getSimpleName(), intent);
        // The caller is paused before the new screen is created, matching Android's order.
        lifecycle(from, true);
        try {
            // setup runs create, start and resume. The class is loaded from the intent's component
            // name, so the started screen is built with its real extras.
            ActivityController<Activity> screen = Robolectric.buildActivity(
                    (Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
            screens.put(screen.get(), screen);
            return screen.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private Activity open(Activity from, int row) {
        click(from, row);
        return open(from);
    }

    /** The toolbar's back arrow of a screen opened for a result. */
    private void back(Activity child, Activity parent) {
        click(child, R.id.common_head_iv);
        returned(child, parent);
    }

    /** The toolbar's back arrow of a screen opened without asking a result. */
    private void close(Activity child, Activity parent) {
        click(child, R.id.common_head_iv);
        assertTrue(child.isFinishing());
        lifecycle(parent, false);
    }

    /** The closed screen's result goes to the one below, as Android hands it on. */
    private void returned(Activity child, Activity parent) {
        waitUntil("the screen to close", child::isFinishing);
        // Hands the child's result code and intent to the parent's onActivityResult, matched by
        // the intent the child was started with.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        lifecycle(parent, false);
    }

    /** The screen below pauses while another one is open and resumes when it comes back. */
    private void lifecycle(Activity activity, boolean pause) {
        ActivityController<Activity> screen = screens.get(activity);
        // Only screens built by open are in the map; screens from launch or the login helpers are
        // left alone.
        if (screen != null && pause) {
            screen.pause();
        } else if (screen != null) {
            screen.resume();
        }
    }

    private static void clickText(Activity activity, int text) {
        clickText(activity.getWindow().getDecorView(), activity.getString(text));
    }

    /**
     * Searches the view tree depth first and clicks the first TextView whose text matches. If that
     * click returns false, the search goes on through the remaining siblings.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void settingsShowTheCameraStateAndInformation() {
        Activity settings = openSettings("13900000801", "IPC0000801", "11801");
        // A fresh camera reports a full battery and the latest firmware, so the update button only
        // shows a message.
        assertEquals("100%", shown(settings, R.id.device_current_battery_power));
        assertEquals(text(settings, R.string.battery_door), shown(settings, R.id.device_name_tv));
        assertEquals(text(settings, R.string.the_latest_version), shown(settings, R.id.update_device_version));
        click(settings, R.id.device_system_update_layout);
        waitUntil("the latest-version message", () -> text(settings, R.string.is_the_lastest_version).equals(toast()));

        Activity info = open(settings, R.id.device_info_layout);
        assertEquals("IPC0000801", shown(info, R.id.device_serial_no_tv));
        assertEquals("1.0.0", shown(info, R.id.firmwear_version_tv));
        assertEquals("1.0.0", shown(info, R.id.mcu_version_tv));
        close(info, settings);

        Activity led = open(settings, R.id.device_LED_layout);
        click(led, R.id.full_power_layout);
        assertTrue(visible(led, R.id.full_power_set_btn_off));
        // Switching full power off stores false in the result intent; true as the default makes a
        // missing extra fail the check.
        assertEquals(false, shadowOf(led).getResultIntent().getBooleanExtra("led_full_power_state", true));
        // A new screen launched with the extra set to false shows the off state, which proves the
        // screen reads its start state from that extra.
        Activity ledOff = launch(led.getClass(), new Intent(led.getIntent()).putExtra("led_full_power_state", false));
        assertTrue(visible(ledOff, R.id.full_power_set_btn_off) && !visible(ledOff, R.id.full_power_set_btn_open));
    }

    @Test
    public void renameShowsTheNewNameInTheListAndAnEmptyNameIsRefused() {
        Activity settings = openSettings("13900000802", "IPC0000802", "11001");
        click(settings, R.id.devices_name_layout);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming with the field untouched sends an empty name, which is refused with a
        // message.
        dialog.findViewById(R.id.ensure).performClick();
        waitUntil("the empty-name message", () -> text(settings, R.string.input_device_nick_name).equals(toast()));

        click(settings, R.id.devices_name_layout);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) again.findViewById(R.id.nickname_et)).setText("Garden");
        again.findViewById(R.id.ensure).performClick();
        waitUntil("the name saved", () -> text(settings, R.string.input_device_modify_success).equals(toast()));
        assertEquals("Garden", shown(settings, R.id.device_name_tv));

        // The new name travels back through each screen's result to live view and the list. The
        // later login then proves the server kept it too.
        back(settings, live);
        assertEquals("Garden", shown(live, R.id.top_toolbar_title));
        back(live, home);
        assertEquals("Garden", ((TextView) camera(home).findViewById(R.id.device_nick_name)).getText().toString());
        Activity later = logInAgain("13900000802");
        waitUntil("the name from the server", () -> camera(later) != null
                && "Garden".contentEquals(((TextView) camera(later).findViewById(R.id.device_nick_name)).getText()));
    }

    @Test
    public void videoAndMotionSettingsGoToTheCameraAndComeBack() {
        Activity settings = openSettings("13900000803", "IPC0000803", "11001");
        Activity video = open(settings, R.id.device_video_layout);
        // The current state is recorded first, because the toggle inverts it. The read-back
        // expects "0" if the picture was flipped before and "1" if not.
        boolean flipped = visible(video, R.id.revert_pic_open);
        click(video, R.id.revert_pic_layout);
        back(video, settings);

        Activity motion = open(settings, R.id.device_move_test_layout);
        // Smart body is switched on only if it is off, so the stored pir_state ends as "2"
        // whatever the starting state was.
        if (visible(motion, R.id.mode_smart_body_dify_off)) {
            click(motion, R.id.smart_body_layout);
        }
        click(motion, R.id.five_rb);
        boolean tamper = visible(motion, R.id.mode_pull_down_dify_open);
        click(motion, R.id.pull_down_layout);
        back(motion, settings);
        back(settings, live);

        Activity again = settingsAgain();
        // Reopening Settings reads the values from the camera into the preferences, and the test
        // waits until all three match.
        waitUntil("the camera's values read back", () -> (flipped ? "0" : "1").equals(UserPreferenceUtils.read("portrait_turn", ""))
                && "2".equals(UserPreferenceUtils.read("pir_state", ""))
                && (tamper ? "0" : "1").equals(UserPreferenceUtils.read("tamper_state", "")));
        Activity video2 = open(again, R.id.device_video_layout);
        assertTrue(visible(video2, flipped ? R.id.revert_pic_close : R.id.revert_pic_open));
        back(video2, again);
        Activity motion2 = open(again, R.id.device_move_test_layout);
        assertTrue(((RadioButton) motion2.findViewById(R.id.five_rb)).isChecked());
        // The five-second radio button shows as "5s" on the next visit.
        assertEquals("5s", shown(motion2, R.id.stay_time));
        assertTrue(visible(motion2, tamper ? R.id.mode_pull_down_dify_off : R.id.mode_pull_down_dify_open));
        click(motion2, R.id.smart_body_settings_finish);
        assertTrue(motion2.isFinishing());
    }

    @Test
    public void recordTimeAndTimeZoneGoToTheCameraAndComeBack() {
        Activity settings = openSettings("13900000804", "IPC0000804", "11001");
        Activity record = open(settings, R.id.record_time_layout);
        click(record, R.id.record_mode_event_rb);
        type(record, R.id.record_all_time_et, "30");
        type(record, R.id.record_alarm_time_et, "15");
        // close rather than back, because this screen was not opened for a result.
        close(record, settings);

        Activity area = open(settings, R.id.device_area_layout);
        ListView zones = (ListView) area.findViewById(R.id.area_lv);
        // Position and id are both the row index: row 21 is the Tokyo zone here, and row 12 later
        // is London.
        zones.performItemClick(zones.getAdapter().getView(21, null, zones), 21, 21);
        assertEquals(Activity.RESULT_OK, shadowOf(area).getResultCode());
        returned(area, settings);
        assertEquals("GMT+09:00 Tokyo", shown(settings, R.id.time_zone_tv));
        back(settings, live);

        Activity again = settingsAgain();
        assertEquals("GMT+09:00 Tokyo", shown(again, R.id.time_zone_tv));
        Activity record2 = open(again, R.id.record_time_layout);
        assertTrue(((RadioButton) record2.findViewById(R.id.record_mode_event_rb)).isChecked());
        assertEquals("30", shown(record2, R.id.record_all_time_et));
        assertEquals("15", shown(record2, R.id.record_alarm_time_et));
        close(record2, again);

        Activity area2 = open(again, R.id.device_area_layout);
        ListView zones2 = (ListView) area2.findViewById(R.id.area_lv);
        zones2.performItemClick(zones2.getAdapter().getView(12, null, zones2), 12, 12);
        returned(area2, again);
        assertEquals("GMT+00:00 London", shown(again, R.id.time_zone_tv));
    }

    @Test
    public void formattingEmptiesTheCardAndWithoutACardTheAppSaysSo() throws Exception {
        Activity settings = openSettings("13900000805", "IPC0000805", "11001");
        click(settings, R.id.storage_manage_layout);
        // Without camera.sdcard the camera reports no card, and the storage screen does not open.
        assertEquals(text(settings, R.string.sd_card_exist), toast());
        assertNull(shadowOf(settings).getNextStartedActivity());
        back(settings, live);

        File card = Files.createTempDirectory("card").toFile();
        try (RandomAccessFile recording = new RandomAccessFile(new File(card, "20240102030405.mp4"), "rw")) {
            // 50 << 20 is 52428800 bytes (50 MiB). The screen shows that as 0.05G used of 8G, with
            // 7.95G left.
            recording.setLength(50 << 20);
        }
        // Set before settingsAgain so the new connection sees the card.
        System.setProperty("camera.sdcard", card.getPath());
        Activity again = settingsAgain();
        Activity storage = open(again, R.id.storage_manage_layout);
        assertEquals("0.05G/8G", shown(storage, R.id.storage_rate));
        assertEquals("7.95G", shown(storage, R.id.storage_left));
        // A copy of the storage screen with msg_handle -1 cannot reach the camera. Formatting
        // there fails with Device_failure and the usage stays as it was.
        Activity stale = launch(storage.getClass(), new Intent(storage.getIntent()).putExtra("msg_handle", -1L));
        clickText(stale, R.string.format);
        // The dialog's btn_exit button goes ahead with the format, as the later checks show.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        assertEquals(text(stale, R.string.Device_failure), toast());
        assertEquals("0.05G/8G", shown(stale, R.id.storage_rate));
        clickText(storage, R.string.format);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        // Formatting removes every file from the card directory, after which the screen shows 0G
        // used and 8G left.
        waitUntil("the card emptied", () -> card.list().length == 0);
        assertEquals(text(storage, R.string.format_success), toast());
        assertEquals("0G/8G", shown(storage, R.id.storage_rate));
        assertEquals("8G", shown(storage, R.id.storage_left));
    }

    @Test
    public void doNotDisturbTimesAreSavedOnTheServer() {
        Activity settings = openSettings("13900000806", "IPC0000806", "11001");
        // The unchanged setting shows 8:00 to 20:00.
        assertEquals("8:00 - 20:00", shown(settings, R.id.selectTime));
        click(settings, R.id.devices_settings_interrupt_time);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TimePicker) dialog.findViewById(R.id.start_time)).setHour(22);
        ((TimePicker) dialog.findViewById(R.id.end_time)).setHour(6);
        dialog.findViewById(R.id.ensure).performClick();
        // The range crosses midnight, and hours are shown without a leading zero.
        assertEquals("22:00 - 6:00", shown(settings, R.id.selectTime));
        String token = UserPreferenceUtils.read("deviceToken", "");
        String server = ((RadioPageActivity) home).getDeviceServer();
        // The save is asynchronous, so the server is asked again on each poll until the times and
        // the enabled flag match.
        waitUntil("the times on the server", () -> {
            InterruptMsgBean.ResultBean config = ((InterruptMsgBean) request(cb -> RequestApiDataUtils.getInstance()
                    .getInterruptMsgConfig(server, token, InterruptMsgBean.class, cb))).getResult();
            return config.getEnable() == 1 && config.getStart_time() == 22 && config.getEnd_time() == 6;
        });

        click(settings, R.id.mode_interrupt_layout);
        assertTrue(visible(settings, R.id.mode_interrupt_btn_off));
        // Switching the mode off hides the time row.
        assertEquals(View.GONE, settings.findViewById(R.id.devices_settings_interrupt_time).getVisibility());
    }

    @Test
    public void firmwareUpgradeDownloadsAndInstallsTheNewVersion() {
        // Published before Settings opens, so the update check for type 11807 finds 1.0.1 and
        // shows the dot.
        BackendServer.publishFirmware("11807", "1.0.1", "Fixes the night vision");
        Activity settings = openSettings("13900000807", "IPC0000807", "11807");
        waitUntil("the update mark", () -> visible(settings, R.id.update_dots));
        click(settings, R.id.device_system_update_layout);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("1.0.1\nFixes the night vision", shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The next dialog that is neither the progress dialog nor the offer is the question to
        // install.
        waitUntil("the install question", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog() != offer);
        synchronized (Camera.class) { // the install takes 60 s: the camera answers nothing meanwhile
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The looper is drained and then moved 60 seconds ahead while the camera is held. The
            // dialog must still be showing at that point, so the install is not finished on time
            // alone.
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        }
        waitUntil("the upgrade done", () -> text(settings, R.string.update_complete_restart).equals(toast()));
        assertEquals(text(settings, R.string.the_latest_version), shown(settings, R.id.update_device_version));
        assertTrue(settings.findViewById(R.id.update_dots).getVisibility() != View.VISIBLE);
    }

    @Test
    public void settingsOpenedBeforeTheVideoConnectsCloseTheirOwnConnection() {
        ownCamera("13900000809", "IPC0000809", "11001");
        Activity settings;
        // Both screens are open before the camera answers, so Settings sets up its own connection
        // instead of sharing live view's.
        synchronized (Camera.class) { // the camera answers once both screens are open
            camera(home).findViewById(R.id.framelayout).performClick();
            live = open(home);
            live.findViewById(R.id.top_toolbar_tv).performClick();
            settings = open(live);
        }
        waitUntil("both connected", () -> ((P2PVideoActivity) live).getIsDeviceConnected()
                && settings.findViewById(R.id.wait_dialog).getVisibility() == View.GONE);
        int connections = Camera.connections();
        back(settings, live);
        // Removed from the map so only Settings is destroyed now, and closeScreens does not
        // destroy it a second time. Destroying it drops exactly one connection.
        screens.remove(settings).pause().stop().destroy();
        assertEquals(connections - 1, Camera.connections());
    }

    @Test
    public void aCameraStillAsleepAfterTheWakeupIsWokenAgain() {
        Activity settings = openSettings("13900000810", "IPC0000810", "11001");
        // With the camera reported as offline and status 2, opening a screen wakes the camera.
        // Since it is still asleep afterwards, a second wakeup must follow.
        System.setProperty("camera.online", "false");
        BackendServer.setStatus("IPC0000810", 2);
        int wakeups = BackendServer.wakeups("IPC0000810");
        close(open(settings, R.id.device_info_layout), settings);
        waitUntil("a second wakeup", () -> BackendServer.wakeups("IPC0000810") >= wakeups + 2);
    }

    @Test
    public void transferHandsTheCameraToAnotherAccount() {
        // The receiving account is logged in once first so that it exists before the transfer.
        logIn("13900000818", "abc123");
        ownCamera("13900000808", "IPC0000808", "11001");
        camera(home).findViewById(R.id.device_cloud).performClick();
        Activity transfer = open(home);
        // Three attempts follow: a name that is not a phone number, an unknown number, and then
        // the existing account. Only the last one closes the screen.
        type(transfer, R.id.input_user, "someone");
        clickText(transfer, R.string.ensure);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        waitUntil("the bad-name message", () -> text(transfer, R.string.please_input_currect_phone_num).equals(toast()));

        type(transfer, R.id.input_user, "13900000828");
        clickText(transfer, R.string.ensure);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        waitUntil("the unknown-user message", () -> text(transfer, R.string.username_is_not_exist).equals(toast()));

        type(transfer, R.id.input_user, "13900000818");
        clickText(transfer, R.string.ensure);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        waitUntil("the transfer", () -> transfer.isFinishing() && text(transfer, R.string.transfer_device_success).equals(toast()));
        returned(transfer, home);
        // After the transfer the owner's list is empty, and the other account's list shows the
        // camera.
        assertNull(camera(home));

        Activity other = logInAgain("13900000818");
        waitUntil("the camera in the other account", () -> camera(other) != null);
    }
}
