/*
 * Drives the account screens under Robolectric, with a stub backend behind them.
 * BackendServer.lastCode gives the verification code the backend issued, so no message has to be
 * read. Each test uses its own account, so one test's password changes never reach another.
 * Replies arrive asynchronously, so outcomes are polled with waitUntil against toast texts or the
 * next started screen. fromPersonTab, assertPage and clickText take the tests through the person
 * tab, the web pages and buttons found by their shown text.
 */
package com.dalvevel.tony.smarthouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalvevel.tony.smarthouse.activity.LoginActivity;
import com.dalvevel.tony.smarthouse.activity.ModifyPwdActivity;
import com.dalvevel.tony.smarthouse.activity.RetriConfirmActivity;
import com.dalvevel.tony.smarthouse.activity.RetrieveActivity;
import com.dalvevel.tony.smarthouse.activity.content.AboutActivity;
import com.dalvevel.tony.smarthouse.activity.content.AuthActivity;
import com.dalvevel.tony.smarthouse.activity.content.SettingsActivity;
import com.dalvevel.tony.smarthouse.activity.content.about.CommonProblemActivity;
import com.dalvevel.tony.smarthouse.activity.content.about.ForumActivity;
import com.dalvevel.tony.smarthouse.activity.content.about.ProblemActivity;
import com.dalvevel.tony.smarthouse.tabview.RadioPageActivity;
import com.dalvevel.tony.smarthouse.util.UserPreferenceUtils;

import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import stubserver.BackendServer;

/** Forgotten password, change password, and the settings and information screens. */
public class AccountTest extends AppTestBase {

    @Test
    public void forgottenPasswordIsResetWithTheCodeAndTheNewOneLogsIn() {
        logIn("13900000401", "abc123");
        // The reset starts from a newly launched login screen, not the home screen that logIn led
        // to.
        LoginActivity login = launch(LoginActivity.class, null);
        click(login, R.id.login_forget_tv);
        Activity retrieve = next(login);
        assertTrue(retrieve instanceof RetrieveActivity);
        type(retrieve, R.id.retrieve_et_username, "13900000401");
        clickText(retrieve, R.string.next_step);
        // The confirm page is started only after the account check comes back, so the test waits
        // for it instead of reading it at once.
        waitUntil("the confirm page", () -> shadowOf(retrieve).peekNextStartedActivity() != null);
        Activity confirm = next(retrieve);
        assertTrue(confirm instanceof RetriConfirmActivity);
        // The confirm page must carry the number over from the retrieval page.
        assertEquals("13900000401", ((TextView) confirm.findViewById(R.id.input_username_et)).getText().toString());

        // The code comes from the stub backend's record of the last code sent to this number.
        type(confirm, R.id.retriconf_et_identifycode, BackendServer.lastCode("13900000401"));
        type(confirm, R.id.retriconf_et_password, "new456");
        clickText(confirm, R.string.ensure);
        waitUntil("the reset message", () -> text(confirm, R.string.set_password_success).equals(toast()));
        Activity again = next(confirm);
        assertTrue(again instanceof LoginActivity);
        // No field is typed here: the test expects the login screen to come back filled in with
        // the account and the new password.
        click(again, R.id.login_btn);
        waitUntil("the home screen", () -> shadowOf(again).peekNextStartedActivity() != null);
        assertTrue(next(again) instanceof RadioPageActivity);
    }

    @Test
    public void retrievalRejectsEmptyOrUnknownAccountsMissingFieldsAndAWrongCode() {
        logIn("13900000402", "abc123");
        RetrieveActivity retrieve = launch(RetrieveActivity.class, null);
        // Three attempts with the same field show the order of the checks: empty name first, then
        // a name that is not a phone number, then a well-formed number the backend does not know.
        clickText(retrieve, R.string.next_step);
        waitUntil("the empty-name message", () -> text(retrieve, R.string.input_username_can_not_null).equals(toast()));
        type(retrieve, R.id.retrieve_et_username, "someone");
        clickText(retrieve, R.string.next_step);
        waitUntil("the format message", () -> text(retrieve, R.string.please_input_currect_phone_num).equals(toast()));
        type(retrieve, R.id.retrieve_et_username, "13900000499");
        clickText(retrieve, R.string.next_step);
        waitUntil("the unknown-user message", () -> text(retrieve, R.string.username_is_not_exist).equals(toast()));

        // Launched directly with the phoneNum extra, so the confirm page is tested on its own.
        RetriConfirmActivity confirm = launch(RetriConfirmActivity.class, new Intent().putExtra("phoneNum", "13900000402"));
        TextView getCode = confirm.findViewById(R.id.retriconf_btn);
        click(confirm, R.id.retriconf_btn);
        waitUntil("the code-sent message", () -> text(confirm, R.string.get_autocode_tip).equals(toast()));
        // After a code is requested, the button shows a countdown that starts with the
        // click_getting text and an opening bracket, and it ignores clicks.
        assertTrue(getCode.getText().toString().startsWith(text(confirm, R.string.click_getting) + "("));
        assertFalse(getCode.isClickable());

        // The confirm page checks in this order: empty password, the password rule (the version
        // with # is refused), empty code, and only then the code on the server.
        clickText(confirm, R.string.ensure);
        waitUntil("the empty-password message", () -> text(confirm, R.string.input_password_can_not_null).equals(toast()));
        type(confirm, R.id.retriconf_et_password, "ab#1234");
        clickText(confirm, R.string.ensure);
        waitUntil("the password-rule message", () -> text(confirm, R.string.check_password).equals(toast()));
        type(confirm, R.id.retriconf_et_password, "new456");
        clickText(confirm, R.string.ensure);
        waitUntil("the empty-code message", () -> text(confirm, R.string.please_input_authcode).equals(toast()));
        String code = BackendServer.lastCode("13900000402");
        // Chooses a code that cannot match: 111111 when the real one happens to be 000000,
        // otherwise 000000.
        type(confirm, R.id.retriconf_et_identifycode, code.equals("000000") ? "111111" : "000000");
        clickText(confirm, R.string.ensure);
        waitUntil("the wrong-code message", () -> text(confirm, R.string.autocode_invalid).equals(toast()));
        // A wrong attempt must leave the issued code unchanged.
        assertEquals(code, BackendServer.lastCode("13900000402"));
    }

    @Test
    public void changedPasswordLogsInAndTheOldOneNoLonger() {
        Activity home = logIn("13900000403", "abc123");
        Activity modify = fromPersonTab(home, R.id.modify_pw_layout);
        assertTrue(modify instanceof ModifyPwdActivity);
        type(modify, R.id.old_password_et, "abc123");
        type(modify, R.id.new_password_et, "xyz789");
        type(modify, R.id.confirm_password_et, "xyz789");
        clickText(modify, R.string.ensure);
        waitUntil("the changed message", () -> text(modify, R.string.modify_password_success).equals(toast()));
        // A successful change also finishes the home screen, so the user has to sign in again.
        assertTrue(home.isFinishing());

        Activity login = next(modify);
        assertTrue(login instanceof LoginActivity);
        // The login screen that follows keeps the account name filled in.
        assertEquals("13900000403", ((TextView) login.findViewById(R.id.login_et_username)).getText().toString());
        type(login, R.id.login_et_password, "abc123");
        click(login, R.id.login_btn);
        waitUntil("the wrong-password message", () -> text(login, R.string.login_password_error).equals(toast()));
        type(login, R.id.login_et_password, "xyz789");
        click(login, R.id.login_btn);
        waitUntil("the home screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertTrue(next(login) instanceof RadioPageActivity);
    }

    @Test
    public void changeRejectsBadInputAndTheServerChecksTheOldPassword() {
        Activity home = logIn("13900000404", "abc123");
        Activity modify = fromPersonTab(home, R.id.modify_pw_layout);
        // The checks run in this order: all fields empty, the new password too short, the old
        // password wrong, and only then the new and confirm fields differing.
        clickText(modify, R.string.ensure);
        waitUntil("the empty message", () -> text(modify, R.string.input_password_can_not_null).equals(toast()));
        type(modify, R.id.old_password_et, "abc123");
        type(modify, R.id.new_password_et, "x1");
        type(modify, R.id.confirm_password_et, "x1");
        clickText(modify, R.string.ensure);
        waitUntil("the length message", () -> text(modify, R.string.input_password_over_six).equals(toast()));
        // The confirm field still holds x1, so the differ check would also fail here; the
        // wrong-old message appears, which shows that the old password is checked first.
        type(modify, R.id.old_password_et, "abc999");
        type(modify, R.id.new_password_et, "xyz789");
        clickText(modify, R.string.ensure);
        waitUntil("the wrong-old message", () -> text(modify, R.string.please_input_right_old_password).equals(toast()));
        type(modify, R.id.old_password_et, "abc123");
        clickText(modify, R.string.ensure);
        waitUntil("the differ message", () -> text(modify, R.string.input_password_twice_differ).equals(toast()));
        assertFalse(modify.isFinishing());

        // Storing abc999 as the saved password lets the local old-password check pass. The request
        // then reaches the server, which still holds abc123 and refuses it.
        UserPreferenceUtils.save("password", "abc999");
        type(modify, R.id.old_password_et, "abc999");
        type(modify, R.id.confirm_password_et, "xyz789");
        clickText(modify, R.string.ensure);
        waitUntil("the server's refusal", () -> text(modify, R.string.modify_password_failuer).equals(toast()));
        assertFalse(modify.isFinishing());
    }

    @Test
    public void settingsSwitchPushAndOpenTheWarrantyPage() {
        Activity home = logIn("13900000405", "abc123");
        Activity settings = fromPersonTab(home, R.id.settings_layout);
        assertTrue(settings instanceof SettingsActivity);
        click(settings, R.id.push_switch_layout);
        // One click swaps the two push buttons' visibility.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.push_btn_close).getVisibility());
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.push_btn_open).getVisibility());
        click(settings, R.id.guarantee_layout);
        assertPage(next(settings), R.id.forum_webview, "forum.html", "Service and forum");
    }

    @Test
    public void aboutShowsVersionProblemsAnswersAndForum() {
        Activity home = logIn("13900000406", "abc123");
        Activity about = fromPersonTab(home, R.id.about_layout);
        assertTrue(about instanceof AboutActivity);
        assertEquals("1.0.4", ((TextView) about.findViewById(R.id.about_app_version_tv)).getText().toString());
        // The OTA row is hidden for this ordinary account.
        assertEquals(View.GONE, about.findViewById(R.id.ota_update_layout).getVisibility());

        click(about, R.id.about_common_problem_layout);
        Activity problems = next(about);
        assertTrue(problems instanceof CommonProblemActivity);
        View answer = problems.findViewById(R.id.settings_no_success_ll);
        // The answer row toggles: the first click shows it and the second hides it.
        click(problems, R.id.settings_no_success_tv);
        assertEquals(View.VISIBLE, answer.getVisibility());
        click(problems, R.id.settings_no_success_tv);
        assertEquals(View.GONE, answer.getVisibility());
        String[] answers = problems.getResources().getStringArray(R.array.problem_answers);
        // Row i must open a ProblemActivity that shows entry i of problem_answers, so the two
        // lists must stay in the same order.
        int[] rows = {R.id.add_devices_tv, R.id.connect_more_tv, R.id.connect_ring_ways_tv, R.id.phone_offline_tv};
        for (int i = 0; i < rows.length; i++) {
            click(problems, rows[i]);
            Activity problem = next(problems);
            assertTrue(problem instanceof ProblemActivity);
            assertEquals(answers[i], ((TextView) problem.findViewById(R.id.problem_answer_tv)).getText().toString());
        }

        // The about screen is still usable after the problem screens, because next only reads what
        // it started.
        click(about, R.id.about_forum_layout);
        assertPage(next(about), R.id.forum_webview, "forum.html", "Service and forum");
        click(about, R.id.about_common_server_layout);
        assertTrue(next(about) instanceof ForumActivity);
    }

    @Test
    public void developerAccountSeesItsIdAndTheOtaCheckAndAuthShowsTheAgreement() {
        Activity home = logIn("19900000407", "abc123");
        Activity about = fromPersonTab(home, R.id.about_layout);
        // Unlike the other accounts, this one is expected to see the OTA row and a unique-ID line.
        assertEquals(View.VISIBLE, about.findViewById(R.id.ota_update_layout).getVisibility());
        assertTrue(((TextView) about.findViewById(R.id.unique_id)).getText().toString().contains("ID:"));
        click(about, R.id.ota_update_layout);
        waitUntil("the latest-version message", () -> text(about, R.string.is_the_lastest_version).equals(toast()));

        // The agreement row is hidden, but performClick still runs its listener, so the test can
        // reach AuthActivity through it.
        assertEquals(View.GONE, home.findViewById(R.id.userAgree_layout).getVisibility());
        Activity auth = fromPersonTab(home, R.id.userAgree_layout);
        assertTrue(auth instanceof AuthActivity);
        assertPage(auth, R.id.Auth_webview, "user_agreement.html", "User agreement");
    }

    /**
     * Switches the home screen to the person tab, clicks one of its rows and returns the screen
     * that row started.
     */
    private static Activity fromPersonTab(Activity home, int row) {
        click(home, R.id.radio_person);
        click(home, row);
        return next(home);
    }

    /**
     * Checks both the URL the WebView loaded and that the packaged asset holds the expected h2
     * heading, so a renamed asset and a changed page both fail the test.
     */
    private static void assertPage(Activity page, int webViewId, String asset, String heading) {
        WebView web = page.findViewById(webViewId);
        assertEquals("file:///android_asset/" + asset, shadowOf(web).getLastLoadedUrl());
        try (InputStream in = page.getAssets().open(asset)) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h2>" + heading + "</h2>"));
        } catch (IOException e) {
            // Wrapped so that the test fails without needing throws clauses.
            throw new AssertionError(e);
        }
    }

    /**
     * Finds the button by its exact shown text, then runs the main looper so that work posted by
     * the click is done before the next step. If no view shows the text, view is null and the call
     * throws, which fails the test.
     */
    private static void clickText(Activity activity, int stringId) {
        View view = find(activity.getWindow().getDecorView(), activity.getString(stringId));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A depth-first search in child order that returns the first TextView whose whole text equals
     * shown. contentEquals compares the text as a CharSequence, so styled text matches too.
     */
    private static View find(View view, String shown) {
        if (view instanceof TextView && shown.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), shown);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
