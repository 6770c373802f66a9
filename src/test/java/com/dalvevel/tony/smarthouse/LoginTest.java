package com.dalvevel.tony.smarthouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.dalvevel.tony.smarthouse.activity.LoginActivity;
import com.dalvevel.tony.smarthouse.tabview.RadioPageActivity;
import com.dalvevel.tony.smarthouse.util.UserPreferenceUtils;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Register with an identify code, log in; and the messages for bad input. */
public class LoginTest extends AppTestBase {

    @Test
    public void newUserRegistersAndLogsIn() {
        Activity home = logIn("13900000001", "abc123");
        assertTrue(home instanceof RadioPageActivity);
        assertFalse(UserPreferenceUtils.read("deviceToken", "").isEmpty());
        assertEquals("13900000001", UserPreferenceUtils.read("username", ""));
    }

    @Test
    public void emptyUserUnknownUserAndWrongPasswordShowTheAppsMessages() {
        logIn("13900000002", "abc123");
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.login_et_username, "");
        click(login, R.id.login_btn);
        waitUntil("the empty-name message", () -> text(login, R.string.input_username_can_not_null).equals(toast()));

        type(login, R.id.login_et_username, "13900000003");
        type(login, R.id.login_et_password, "abc123");
        click(login, R.id.login_btn);
        waitUntil("the unknown-user message", () -> text(login, R.string.username_is_not_exist).equals(toast()));

        type(login, R.id.login_et_username, "13900000002");
        type(login, R.id.login_et_password, "abc999");
        click(login, R.id.login_btn);
        waitUntil("the wrong-password message", () -> text(login, R.string.login_password_error).equals(toast()));
    }

    @Test
    public void aPermissionDeniedForGoodIsGrantedInTheAppsSettings() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        LoginActivity login = launch(LoginActivity.class, null);
        // Denied with "don't ask again" (Robolectric's rationale answer is false): asking again is refused at once.
        login.onRequestPermissionsResult(shadowOf(login).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(login).clearNextStartedActivities();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(login).getNextStartedActivity().getAction());
    }

    @Test
    public void aReplyThatIsNoJsonShowsTheSystemError() throws IOException {
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", ex -> {
            byte[] html = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, html.length);
            ex.getResponseBody().write(html);
            ex.close();
        });
        page.start();
        String server = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "" + page.getAddress().getPort());
        try {
            LoginActivity login = launch(LoginActivity.class, null);
            type(login, R.id.login_et_username, "13900000004");
            type(login, R.id.login_et_password, "abc123");
            click(login, R.id.login_btn);
            waitUntil("the system-error message", () -> text(login, R.string.system_error).equals(toast()));
        } finally {
            System.setProperty("http.proxyPort", server);
            page.stop(0);
        }
    }
}
