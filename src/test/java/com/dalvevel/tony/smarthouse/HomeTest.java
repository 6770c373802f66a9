/*
 * Drives the home screen end to end against the back-end server. Accounts are registered through
 * logIn, and the server is then changed behind the app's back with post(): binding, aliasing,
 * unbinding or logging out, as a second client of the same account would. The tests then check
 * what the list, the local database, toasts and the started activities show. The camera list is
 * read back as sorted text rows, so assertions do not depend on adapter order. The region setting
 * and the device token live in preferences, which the @After method resets so a changed region
 * cannot affect the next test.
 */
package com.dalvevel.tony.smarthouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvevel.tony.smarthouse.activity.LoginActivity;
import com.dalvevel.tony.smarthouse.activity.ModifyPwdActivity;
import com.dalvevel.tony.smarthouse.activity.connect.ConnGuideActivity;
import com.dalvevel.tony.smarthouse.activity.content.AboutActivity;
import com.dalvevel.tony.smarthouse.activity.content.MessageActivity;
import com.dalvevel.tony.smarthouse.activity.content.SettingsActivity;
import com.dalvevel.tony.smarthouse.activity.settings.LocationActivity;
import com.dalvevel.tony.smarthouse.bean.ListDeviceStatus;
import com.dalvevel.tony.smarthouse.db.DBManager;
import com.dalvevel.tony.smarthouse.tabview.MsgSetActivity;
import com.dalvevel.tony.smarthouse.tabview.RadioPageActivity;
import com.dalvevel.tony.smarthouse.util.UserPreferenceUtils;

import com.google.zxing.activity.CaptureActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.BackendServer;

/** The home screen: the camera list from the server, pull to refresh, delete, the person tab, log out and the server region. */
public class HomeTest extends AppTestBase {

    /** Calls the server as another client of the same account would (binding a camera, logging out elsewhere). */
    private static String post(String path, String body) {
        try {
            // The server address is fixed to the default region's host, the same one the app uses
            // when area_type is 0.
            HttpURLConnection c = (HttpURLConnection) new URL("https://iot-cn.example:8080/" + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // The whole response body is returned as text. Callers only search it for the JSON
            // fragments they expect.
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Network errors fail the test at once instead of returning an empty reply.
            throw new AssertionError(e);
        }
    }

    private static void bind(String token, String... ids) {
        for (String id : ids) {
            // Each binding must be accepted with a ret_code of 0, so a refused binding stops the
            // test here instead of showing up later as a missing row.
            assertTrue(post("dm/device_bind/add_device", "token=" + token + "&device_id=" + id + "&manage_type=0").contains("\"ret_code\":0"));
        }
    }

    private static View item(Activity home, String deviceId) {
        ListView lv = (ListView) home.findViewById(R.id.fragment_devices_lv);
        ListAdapter adapter = lv.getAdapter();
        // Footers are subtracted from the count, so only camera rows are checked. This assumes the
        // footers come after the camera items.
        for (int i = 0; i < adapter.getCount() - lv.getFooterViewsCount(); i++) {
            if (((ListDeviceStatus) adapter.getItem(i)).getDeviceId().equals(deviceId)) {
                // getView with a null convertView builds a fresh row from the adapter's current
                // data, independent of what the ListView has laid out.
                return adapter.getView(i, null, lv);
            }
        }
        // Null means no row for this id, which the delete test waits for.
        return null;
    }

    /** The rows of the camera list as the user reads them: the name, then "Offline" when shown. */
    private static List<String> cameras(Activity home) {
        ListView lv = (ListView) home.findViewById(R.id.fragment_devices_lv);
        ListAdapter adapter = lv.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount() - lv.getFooterViewsCount(); i++) {
            View row = adapter.getView(i, null, lv);
            TextView status = row.findViewById(R.id.item_devices_status);
            rows.add(((TextView) row.findViewById(R.id.device_nick_name)).getText()
                    + (status.getVisibility() == View.VISIBLE ? " " + status.getText() : ""));
        }
        // Sorting makes the comparison independent of the order in which the server or the adapter
        // lists the cameras.
        Collections.sort(rows);
        return rows;
    }

    /** Drags the list down and lets go; the header's scrolls take no time, as the paused clock would never end them. */
    private static void pull(Activity home) {
        PtrFrameLayout ptr = (PtrFrameLayout) home.findViewById(R.id.device_ptr_layout);
        // Zero durations let the header close without clock-driven animation, which would not
        // finish under the paused clock.
        ptr.setDurationToClose(0);
        ptr.setDurationToCloseHeader(0);
        // Every event uses the same timestamp t. Only the positions change.
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Twenty moves, 30 px apart, take the finger from y = 10 to 600, a 590 px drag down.
        for (int y = 30; y <= 600; y += 30) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
        // Idling after the release runs the refresh the header started, posting its request.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity logInAgain(String user) {
        LoginActivity login = launch(LoginActivity.class, null);
        // The account already exists from logIn, so this goes straight through the login form with
        // the fixed password "abc123".
        type(login, R.id.login_et_username, user);
        type(login, R.id.login_et_password, "abc123");
        click(login, R.id.login_btn);
        waitUntil("the home screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login);
    }

    @After
    public void logOutToTheDefaultRegion() {
        // Resets the region to 0 and clears the token after every test, so a region chosen in one
        // test does not send the next test's requests to another server.
        UserPreferenceUtils.save("area_type", 0);
        UserPreferenceUtils.save("deviceToken", "");
    }

    @Test
    public void homeShowsTheUsersBoundCamerasWithAliasStateAndServer() {
        logIn("13900000301", "abc123");
        String token = UserPreferenceUtils.read("deviceToken", "");
        // Both bindings belong to the first account, which is the one whose list is checked below.
        bind(token, "HOME000011", "HOME000012");
        post("dm/device/set_device_alias", "token=" + token + "&device_id=HOME000011&device_alias=Front+door");
        // Marks one camera as having status 0 on the server, so its row is expected with the
        // visible "Offline" status.
        BackendServer.setStatus("HOME000012", 0);
        logIn("13900000302", "abc123");
        // The second account binds a third camera. It must appear neither in the first account's
        // list nor in its local database.
        bind(UserPreferenceUtils.read("deviceToken", ""), "HOME000013");

        // Logging back in as the first account makes a new login request, so the list reflects
        // what was set up on the server above.
        Activity home = logInAgain("13900000301");
        assertTrue(home instanceof RadioPageActivity);
        waitUntil("the two cameras with alias and state",
                () -> cameras(home).equals(Arrays.asList("Battery doorbell Offline", "Front door")));
        assertEquals(View.VISIBLE, item(home, "HOME000011").findViewById(R.id.device_share).getVisibility());
        DBManager db = DBManager.getInstance(home);
        // The database is filled asynchronously with the list, so the alias and the device server
        // are waited for rather than asserted once.
        waitUntil("the cameras kept in the local database with alias and device server", () ->
                db.queryDevice("HOME000011") != null && "Front door".equals(db.queryDevice("HOME000011").getNickName())
                        && db.queryDevice("HOME000012") != null
                        && "https://iot-cn.example:8080/".equals(db.queryDevice("HOME000012").getDeviceServer()));
        assertNull(db.queryDevice("HOME000013"));
    }

    @Test
    public void pullToRefreshShowsNewCamerasAndDeleteRemovesOne() {
        Activity home = logIn("13900000311", "abc123");
        String token = UserPreferenceUtils.read("deviceToken", "");
        // A new account starts with an empty list. The cameras bound next can only appear through
        // the pull to refresh.
        waitUntil("an empty list", () -> cameras(home).isEmpty());
        bind(token, "HOME000021", "HOME000022");
        pull(home);
        waitUntil("the two new cameras", () -> cameras(home).size() == 2);

        // The row's settings button opens the delete confirmation, not a settings screen.
        item(home, "HOME000021").findViewById(R.id.device_settings).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(text(home, R.string.sure_to_delete_the_device), ((TextView) confirm.findViewById(R.id.btn_tip)).getText().toString());
        // btn_exit is the confirming button of the dialog.
        confirm.findViewById(R.id.btn_exit).performClick();
        // The row must be gone and exactly one camera must remain, so removing the wrong row or
        // both rows fails.
        waitUntil("the deleted camera gone", () -> item(home, "HOME000021") == null && cameras(home).size() == 1);
        waitUntil("the delete message", () -> text(home, R.string.delete_success).equals(toast()));
        assertNull(DBManager.getInstance(home).queryDevice("HOME000021"));
        // The server's list must no longer contain the camera either, so the delete reached the
        // back end and not just the local list.
        assertFalse(post("dm/device_bind/get_all", "token=" + token).contains("HOME000021"));

        // Unbinding directly on the server. The app only learns of it on its next login.
        post("dm/device_bind/del_device", "token=" + token + "&device_id=HOME000022");
        Activity again = logInAgain("13900000311");
        waitUntil("the camera unbound elsewhere gone", () ->
                DBManager.getInstance(again).queryDevice("HOME000022") == null && cameras(again).isEmpty());
    }

    @Test
    public void expiredTokenSendsTheUserBackToLogin() {
        Activity home = logIn("13900000321", "abc123");
        // Logging out through the server invalidates the token the app still holds. The next
        // request the pull sends therefore fails.
        post("dm/user/logout", "token=" + UserPreferenceUtils.read("deviceToken", ""));
        pull(home);
        waitUntil("the login screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        // next() consumes the intent peeked above and launches it, so the activity type can be
        // checked.
        assertTrue(next(home) instanceof LoginActivity);
        waitUntil("the expired-token message", () -> text(home, R.string.token_is_outogdate_login_again).equals(toast()));
    }

    @Test
    public void addButtonsOpenTheAddCameraChoices() {
        Activity home = logIn("13900000331", "abc123");
        home.findViewById(R.id.add_device_iv).performClick();
        // The popup is taken from the application's shadow, which records the latest PopupWindow
        // shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.hand_add_tv).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(ConnGuideActivity.class.getName(), started.getComponent().getClassName());
        // Manual add passes an opeatorType extra of 0, checked with a default of -1 so a missing
        // extra fails.
        assertEquals(0, started.getIntExtra("opeatorType", -1));
        // Picking an option must also dismiss the popup.
        assertFalse(popup.isShowing());

        // The toolbar menu opens another popup. It is fetched again because the reference above
        // points to the earlier one.
        click(home, R.id.top_toolbar_menu);
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.scan_add_tv).performClick();
        assertEquals(CaptureActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void personTabShowsTheUserOpensItsScreensAndLogsOut() throws IOException {
        Activity home = logIn("13900000341", "abc123");
        String token = UserPreferenceUtils.read("deviceToken", "");
        // A file where the picture page (made beside the person tab) looks for its folder: nothing to list.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Onecam").createNewFile());
        click(home, R.id.radio_person);
        assertEquals("13900000341", ((TextView) home.findViewById(R.id.username_tv)).getText().toString());
        int[] rows = {R.id.modify_pw_layout, R.id.message_layout, R.id.message_setting, R.id.settings_layout, R.id.about_layout};
        Class<?>[] screens = {ModifyPwdActivity.class, MessageActivity.class, MsgSetActivity.class, SettingsActivity.class, AboutActivity.class};
        // Each row must start the matching screen. getNextStartedActivity consumes each intent, so
        // every click is checked against its own intent.
        for (int i = 0; i < rows.length; i++) {
            click(home, rows[i]);
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        click(home, R.id.logout_btn);
        // Confirms the logout dialog with btn_exit.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        waitUntil("the login screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        Activity login = next(home);
        assertTrue(login instanceof LoginActivity);
        // The default "x" makes the check fail if the key were removed rather than set to an empty
        // string.
        assertEquals("", UserPreferenceUtils.read("deviceToken", "x"));
        assertEquals("", UserPreferenceUtils.read("password", "x"));
        // The login screen still shows the username after logout, as screen() reads its visible
        // texts and hints.
        assertTrue(screen(login).contains("13900000341"));
        // The old token is now refused by the server with a ret_code of 130, so the logout also
        // reached the back end.
        assertTrue(post("dm/user/get_timezone", "token=" + token).contains("\"ret_code\":130"));
    }

    @Test
    public void regionPickedInLocationIsSavedAndUsedByTheNextLogin() {
        Activity home = logIn("13900000351", "abc123");
        click(home, R.id.radio_person);
        click(home, R.id.message_setting);
        Activity settings = next(home);
        // A new user starts in region 0, shown as China in the message settings.
        assertEquals(text(home, R.string.China), ((TextView) settings.findViewById(R.id.selected_tv)).getText().toString());
        click(settings, R.id.location_layout);
        Activity location = next(settings);
        assertTrue(location instanceof LocationActivity);

        // The log is cleared so only requests made after choosing the region count in loggedInAt.
        ShadowLog.clear();
        click(location, R.id.location_america_rb);
        waitUntil("the home screen again", () -> shadowOf(location).peekNextStartedActivity() != null);
        assertTrue(next(location) instanceof RadioPageActivity);
        // Choosing America stores area_type 1, and the app returns to the home screen after
        // logging in again.
        assertEquals(1, UserPreferenceUtils.read("area_type", 0));
        assertTrue(loggedInAt("https://iot-us.example:8080/dm/user/login"));
        assertEquals(text(home, R.string.America),
                ((TextView) launch(MsgSetActivity.class, null).findViewById(R.id.selected_tv)).getText().toString());

        ShadowLog.clear();
        // A later login from the login form must also use the region-1 server, so the choice lasts
        // beyond the switch itself.
        assertTrue(logInAgain("13900000351") instanceof RadioPageActivity);
        assertTrue(loggedInAt("https://iot-us.example:8080/dm/user/login"));
    }

    private static boolean loggedInAt(String url) {
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("RequestManager")) {
            // Matches the exact message the app logs under the "RequestManager" tag for each
            // request, so only a request to that exact URL counts.
            if (log.msg.equals("doRequest url=" + url)) {
                return true;
            }
        }
        return false;
    }
}
