package com.dalvevel.tony.smarthouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalvevel.tony.smarthouse.activity.LoginActivity;
import com.dalvevel.tony.smarthouse.tabview.RadioPageActivity;
import com.dalvevel.tony.smarthouse.util.UserPreferenceUtils;

import org.junit.Test;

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
}
