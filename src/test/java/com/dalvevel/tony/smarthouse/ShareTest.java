/*
 * Drives the app's real screens under Robolectric against a back end that answers over HTTP,
 * checking camera sharing by QR code and the message and do-not-disturb settings. Each test logs
 * in through the AppTestBase helpers and taps views by id. It polls with waitUntil until the
 * asynchronous replies land, then checks the back end itself through server(). server() reuses the
 * token the app saved in UserPreferenceUtils, so it reports on whichever user logged in last, and
 * the order of logins within a test matters. The QR code is read from the share screen's bitmap by
 * decode() and fed back through scan(), which replays the scanner's result into the home screen.
 */
package com.dalvevel.tony.smarthouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalvevel.tony.smarthouse.activity.LoginActivity;
import com.dalvevel.tony.smarthouse.activity.ShareDeviceActivity;
import com.dalvevel.tony.smarthouse.activity.ShareManagerActivity;
import com.dalvevel.tony.smarthouse.activity.settings.LocationActivity;
import com.dalvevel.tony.smarthouse.bean.ListDeviceStatus;
import com.dalvevel.tony.smarthouse.tabview.MsgSetActivity;
import com.dalvevel.tony.smarthouse.tabview.RadioPageActivity;
import com.dalvevel.tony.smarthouse.util.UserPreferenceUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.activity.CaptureActivity;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Share a camera by QR code, the shared list and its removal; the messages and the message settings. */
public class ShareTest extends AppTestBase {

    @Test
    public void ownerSharesCameraByQrCodeThenRemovesTheSharedUser() {
        logIn("13900010001", "abc123");
        // Binds the camera to the first user on the back end with manage_type 0, so the home list
        // shows it without going through the app's add flow.
        server("dm/device_bind/add_device", "device_id=IPC0010001&manage_type=0");
        ShareManagerActivity manager = (ShareManagerActivity) openShareManager("IPC0010001");
        // A new camera has no shared users, so the screen toasts the empty-list message; comparing
        // with the latest toast keeps an older toast from satisfying the wait.
        waitUntil("the empty-list message", () -> text(manager, R.string.no_share_user).equals(toast()));
        // Zero shared and eight still addable; after one share the checks below expect one and
        // seven, so the two counts add up to eight both times.
        assertEquals("0", ((TextView) manager.findViewById(R.id.have_share_tv)).getText().toString());
        assertEquals("8", ((TextView) manager.findViewById(R.id.have_add_tv)).getText().toString());

        click(manager, R.id.manager_share_frame);
        ShareDeviceActivity share = (ShareDeviceActivity) next(manager);
        ImageView qr = share.findViewById(R.id.share_iv);
        waitUntil("the QR code", () -> qr.getDrawable() != null);
        // The code is read from the drawn image rather than from the activity, so the test shares
        // exactly what a camera pointed at the screen would get.
        String code = decode(((BitmapDrawable) qr.getDrawable()).getBitmap());

        // Logging in the second user replaces the saved token, so server() calls without token=
        // from here on act as this user.
        Activity home = logIn("13900010002", "abc123");
        scan(home, code);
        waitUntil("the added message", () -> text(home, R.string.device_add_success).equals(toast()));
        // manage_type 1 marks this binding as shared, unlike the 0 the owner's own bind used
        // above.
        assertTrue(server("dm/device_bind/get_all", "").contains("\"device_id\":\"IPC0010001\",\"manage_type\":1"));
        // Kept because the owner logs in again below and replaces the saved token, yet the removal
        // must be checked against this user's list.
        String sharedToken = UserPreferenceUtils.read("deviceToken", "");

        // The shared user's home screen is still open here and keeps writing its own manage type into the
        // phone's one database, so the owner comes back to the screen with the extras the list sends.
        shadowOf(home).clearNextStartedActivities();
        // signIn goes through the login page with an existing account and returns the screen that
        // login opens next.
        RadioPageActivity ownerHome = (RadioPageActivity) signIn("13900010001", "abc123");
        // Opened with the extras the list would send, for the reason given above; device_server is
        // taken from the owner's fresh home screen.
        ShareManagerActivity again = launch(ShareManagerActivity.class, new Intent(ownerHome, ShareManagerActivity.class)
                .putExtra("device_server", ownerHome.getDeviceServer()).putExtra("device_id", "IPC0010001"));
        ListView users = again.findViewById(R.id.share_users_lv);
        // The list loads asynchronously, so the counts are read only once the single shared user
        // has appeared.
        waitUntil("the shared user", () -> users.getAdapter().getCount() == 1);
        assertEquals("1", ((TextView) again.findViewById(R.id.have_share_tv)).getText().toString());
        assertEquals("7", ((TextView) again.findViewById(R.id.have_add_tv)).getText().toString());
        // Tapping the only row brings up a confirm dialog, and its btn_exit button sends the
        // removal.
        users.performItemClick(users.getAdapter().getView(0, null, users), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        // The list is fetched again right after this message, and its empty-list message may come before the next look.
        waitUntil("the removed message", () -> ShadowToast.showedToast(text(again, R.string.delete_share_user_successd)));
        // The refetch after removal must leave no rows before the back end is asked.
        waitUntil("the emptied list", () -> users.getAdapter().getCount() == 0);
        // Passing the shared user's own token stops server() from adding the owner's saved one, so
        // this reads the shared user's list.
        assertFalse(server("dm/device_bind/get_all", "token=" + sharedToken).contains("IPC0010001"));
    }

    @Test
    public void ownCodeOrUnknownCodeShowsTheAppsMessage() {
        logIn("13900010003", "abc123");
        // Binds a camera as its owner, as in the first test.
        server("dm/device_bind/add_device", "device_id=IPC0010003&manage_type=0");
        Activity manager = openShareManager("IPC0010003");
        click(manager, R.id.manager_share_frame);
        ImageView qr = next(manager).findViewById(R.id.share_iv);
        waitUntil("the QR code", () -> qr.getDrawable() != null);

        // Still logged in as the owner, so scanning the owner's own share code must give the
        // already-added message.
        Activity home = launch(RadioPageActivity.class, null);
        scan(home, decode(((BitmapDrawable) qr.getDrawable()).getBitmap()));
        waitUntil("the already-added message", () -> text(home, R.string.add_device_already_exist).equals(toast()));
        // A code that matches no share gives the invalid-code message instead.
        scan(home, "00000000");
        waitUntil("the invalid-code message", () -> text(home, R.string.share_code_not_valid).equals(toast()));
    }

    @Test
    public void messagesPullToRefreshAndTellWhenThereAreNone() throws InterruptedException {
        Activity home = logIn("13900010004", "abc123");
        click(home, R.id.radio_person);
        click(home, R.id.message_layout);
        Activity messages = next(home);
        // frames rather than waitUntil, since the refresh animation only ends as clock time
        // passes; a new account has no messages, so the list must end with zero rows.
        frames("the no-message note", () -> text(messages, R.string.has_no_message_at_now).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ListView) messages.findViewById(R.id.message_lv)).getAdapter().getCount());
    }

    @Test
    public void messageSettingsAreSavedReadBackAndOpenTheSystemAndRegionScreens() {
        Activity home = logIn("13900010005", "abc123");
        click(home, R.id.radio_person);
        click(home, R.id.message_setting);
        MsgSetActivity settings = (MsgSetActivity) next(home);
        click(settings, R.id.mode_interrupt_layout);
        // Confirming the dialog turns do-not-disturb on, and the back end's config is polled until
        // it reports enable 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.ensure).performClick();
        waitUntil("do-not-disturb on", () -> server("dm/push_msg/get_msg_close_config", "").contains("\"enable\":1"));
        click(settings, R.id.devices_settings_interrupt_time);
        Dialog period = ShadowDialog.getLatestDialog();
        ((TimePicker) period.findViewById(R.id.start_time)).setCurrentHour(22);
        ((TimePicker) period.findViewById(R.id.end_time)).setCurrentHour(7);
        // The period 22 to 7 spans midnight; the saved config is expected to keep the hours as
        // given, start 22 and end 7, with enable still 1.
        period.findViewById(R.id.ensure).performClick();
        waitUntil("the period saved", () -> server("dm/push_msg/get_msg_close_config", "")
                .contains("\"enable\":1,\"start_time\":22,\"end_time\":7"));

        // A second settings screen reads the config back, and its label is expected as 22:00 -
        // 7:00, with no leading zero on the end hour.
        ActivityController<MsgSetActivity> again = Robolectric.buildActivity(MsgSetActivity.class).setup();
        TextView period2 = again.get().findViewById(R.id.selectTime);
        waitUntil("the period read back", () -> "22:00 - 7:00".equals(period2.getText().toString()));
        assertEquals(View.VISIBLE, again.get().findViewById(R.id.mode_interrupt_btn_open).getVisibility());
        // Tapping the row on this screen turns do-not-disturb off, which shows the off button in
        // place of the on one.
        click(again.get(), R.id.mode_interrupt_layout);
        assertEquals(View.VISIBLE, again.get().findViewById(R.id.mode_interrupt_btn_off).getVisibility());
        again.pause().stop().destroy();
        // The off state is checked on the back end as well, not only on screen.
        waitUntil("do-not-disturb off", () -> server("dm/push_msg/get_msg_close_config", "").contains("\"enable\":0"));

        click(settings, R.id.notification_setting);
        // getNextStartedActivity removes the intent it returns, so each of the two assertions sees
        // only the launch from its own tap.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
        click(settings, R.id.auto_start_setting);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
        click(settings, R.id.location_layout);
        assertTrue(next(settings) instanceof LocationActivity);
    }

    /**
     * Runs the main looper in 16 ms frames of the clock until the condition holds: the pull-to-refresh
     * animation posts itself again until its time is up, which a plain idle never lets pass.
     */
    private static void frames(String what, BooleanSupplier condition) throws InterruptedException {
        // The paused-looper shadow lets the test run the main looper's due tasks one at a time.
        ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
        // At most 600 frames of 16 ms, about 9.6 seconds of clock time, before the assertion below
        // fails the test.
        for (int frame = 0; frame < 600 && !condition.getAsBoolean(); frame++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            // At most 20 tasks per frame, so a task that keeps posting itself cannot hold one
            // frame forever.
            for (int task = 0; task < 20 && !looper.isIdle(); task++) {
                looper.runOneTask();
            }
            // A short real sleep gives work on other threads, such as a network reply, time to
            // finish between frames.
            Thread.sleep(5);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Taps scan in the home screen's add menu; the scanner stand-in returns the code as a scan would. */
    private static void scan(Activity home, String code) {
        click(home, R.id.top_toolbar_menu);
        // The add menu is a popup window rather than part of the activity's views, so it is found
        // through the application's shadow.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.scan_add_tv).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        // CaptureActivity is started from the intent the scan tap sent for a result, with
        // qr_scan_result carrying the code to return.
        Activity capture = launch(CaptureActivity.class, new Intent(scan.intent).putExtra("qr_scan_result", code));
        // Hands the capture screen's result code and intent back to the home screen, as the system
        // would when that screen finishes.
        shadowOf(home).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    /** Opens a fresh home screen, waits for the camera in its list and taps the camera's share button. */
    private static Activity openShareManager(String deviceId) {
        Activity home = launch(RadioPageActivity.class, null);
        ListView list = home.findViewById(R.id.fragment_devices_lv);
        waitUntil("the camera in the list", () -> row(list, deviceId) >= 0);
        // Earlier launches are cleared so the peek below sees only the launch caused by the share
        // tap.
        shadowOf(home).clearNextStartedActivities();
        // Each poll builds a new row view with no view to reuse and taps its share button until it
        // is visible and a launch has been recorded.
        waitUntil("the share screen", () -> {
            View share = list.getAdapter().getView(row(list, deviceId), null, list).findViewById(R.id.device_share);
            return share.getVisibility() == View.VISIBLE && share.performClick()
                    && shadowOf(home).peekNextStartedActivity() != null;
        });
        return next(home);
    }

    /**
     * Gives the adapter position of the device's row, or -1 while it is not in the list; rows that
     * are not ListDeviceStatus are skipped.
     */
    private static int row(ListView list, String deviceId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ListDeviceStatus && deviceId.equals(((ListDeviceStatus) item).getDeviceId())) {
                return i;
            }
        }
        return -1;
    }

    /** Logs an existing user in on the login page. */
    private static Activity signIn(String user, String password) {
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.login_et_username, user);
        type(login, R.id.login_et_password, password);
        click(login, R.id.login_btn);
        waitUntil("the home screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login);
    }

    /**
     * Copies the bitmap's pixels, turns them into luminance, binarizes them and decodes them with
     * ZXing; an image that cannot be read fails the test.
     */
    private static String decode(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            throw new AssertionError(e);
        }
    }

    /** Asks the back-end replacement directly, with the saved token unless the query names one. */
    private static String server(String path, String query) {
        // A query that already carries a token gets none added; otherwise the saved token goes
        // first, as in path?token=T&device_id=... for a token T.
        String token = query.contains("token=") ? "" : "token=" + UserPreferenceUtils.read("deviceToken", "") + "&";
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("https://iot-cn.example:8080/" + path + "?" + token + query).openConnection();
            // Any I/O failure, including an HTTP error status, which makes getInputStream throw,
            // fails the test.
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
