package com.dalvevel.tony.smarthouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalvevel.tony.smarthouse.activity.LoginActivity;
import com.dalvevel.tony.smarthouse.tabview.RadioPageActivity;
import com.dalvevel.tony.smarthouse.util.UserPreferenceUtils;

import org.junit.Test;

import stubserver.BackendServer;

/** Register with an identify code, log in; and the messages for bad input. */
public class LoginTest extends AppTestBase {

    @Test
    public void newUserRegistersAndLogsIn() {
        LoginActivity login = launch(LoginActivity.class, null);
        login.registPage(null);
        waitUntil("the register page", () -> login.findViewById(R.id.regist_btn) != null);
        type(login, R.id.regist_et_username, "13900000001");
        click(login, R.id.regist_get_code_btn);
        waitUntil("an identify code", () -> BackendServer.lastCode("13900000001") != null);
        type(login, R.id.regist_et_identifycode, BackendServer.lastCode("13900000001"));
        type(login, R.id.regist_et_password, "abc123");
        click(login, R.id.regist_btn);
        waitUntil("the login page", () -> login.findViewById(R.id.login_btn) != null);
        System.out.println(screen(login));

        type(login, R.id.login_et_username, "13900000001");
        type(login, R.id.login_et_password, "abc999");
        click(login, R.id.login_btn);
        waitUntil("the wrong-password message", () -> text(login, R.string.login_password_error).equals(toast()));

        type(login, R.id.login_et_password, "abc123");
        click(login, R.id.login_btn);
        waitUntil("the home screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(RadioPageActivity.class.getName(), home.getComponent().getClassName());
        assertNotNull(UserPreferenceUtils.read("deviceToken", null));
        assertEquals("13900000001", UserPreferenceUtils.read("username", ""));
    }

    @Test
    public void emptyOrUnknownUserShowsTheAppsMessages() {
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.login_et_username, "");
        click(login, R.id.login_btn);
        waitUntil("the empty-name message", () -> text(login, R.string.input_username_can_not_null).equals(toast()));

        type(login, R.id.login_et_username, "13900000002");
        type(login, R.id.login_et_password, "abc123");
        click(login, R.id.login_btn);
        waitUntil("the unknown-user message", () -> text(login, R.string.username_is_not_exist).equals(toast()));
    }
}
