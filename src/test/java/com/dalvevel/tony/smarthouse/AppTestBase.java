/*
 * Shared base for the app's Robolectric tests. It starts the back-end server once per test class,
 * and before every test it resets the static state that would otherwise leak between tests:
 * preferences, thread pools and permissions. Helpers then drive screens the way a user would:
 * launch an activity, type, click, follow the intent it started, read toasts and visible texts.
 * Because network replies and timers arrive from other threads, every step that depends on them
 * goes through waitUntil, which keeps draining the main looper until a condition holds.
 */
package com.dalvevel.tony.smarthouse;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvevel.tony.smarthouse.activity.LoginActivity;
import com.dalvevel.tony.smarthouse.manager.ThreadPoolProxyFactory;
import com.dalvevel.tony.smarthouse.util.UserPreferenceUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

/** Starts the back-end replacement and drives the app's screens as a user would. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which talks to the back end, fails with Conscrypt as the first provider
public abstract class AppTestBase {

    @BeforeClass
    public static void startServer() {
        // Runs once per test class, before any of its tests, so every test in the class talks to
        // the same running server.
        BackendServer.start();
    }

    /** A fresh install: the app keeps its preferences in a static, which outlives one test's application. */
    @Before
    public void clearPreferences() {
        // commit() writes synchronously, so the preferences are empty before the test body runs
        // rather than at some later point.
        UserPreferenceUtils.ensureIntializePreference().edit().clear().commit();
    }

    /** A fresh process: the app's thread pools are statics too, and a screen left open by another test may hold their threads. */
    @Before
    public void freshThreadPools() throws ReflectiveOperationException {
        // Both static pool fields are set to null, so nothing a previous test left in them is
        // reused by this one.
        for (String pool : new String[]{"mNormalThreadPoolProxy", "mSingleThreadPoolProxy"}) {
            Field field = ThreadPoolProxyFactory.class.getDeclaredField(pool);
            field.setAccessible(true);
            // The receiver is null because the fields are static.
            field.set(null, null);
        }
    }

    @Before
    public void grantPermissions() {
        // Granted on the shadow of the application, so the app's runtime permission checks succeed
        // without any user interaction.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.VIBRATE, Manifest.permission.CAMERA,
                Manifest.permission.GET_TASKS, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE);
    }

    /** Runs the main looper until the condition holds; network replies and timers come from other threads. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // A 30-second deadline. With the 20 ms sleep, the condition is checked at most about 1500
        // times (30000 / 20), and fewer when idling the looper takes time.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // Runs whatever other threads have posted to the main looper, so their results are
            // applied before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is turned into a test failure rather than being swallowed, which
                // would make the loop spin on.
                throw new AssertionError(e);
            }
        }
        // Reached only when the deadline passes without the condition ever holding. The message
        // names what was awaited.
        fail("timed out waiting for " + what);
    }

    public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        // setup() takes the activity through create, start and resume until it is visible, so its
        // views can be found at once.
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** Starts the activity that the given one asked for, as Android would. */
    @SuppressWarnings("unchecked")
    public static Activity next(Activity from) {
        // getNextStartedActivity removes the intent from the shadow's queue. The waits therefore
        // use peekNextStartedActivity, which leaves the intent in place for this call to consume.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started by " + from.getClass().getSimpleName(), intent);
        try {
            // The activity class is looked up by the component name in the intent, and the same
            // intent is passed on so its extras reach the new activity.
            return launch((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Registers the user on the register page with the identify code the server issued, logs in and opens the home screen. */
    public static Activity logIn(String user, String password) {
        LoginActivity login = launch(LoginActivity.class, null);
        // The register page's click handler is called directly with a null view, which opens the
        // register form without needing a button.
        login.registPage(null);
        waitUntil("the register page", () -> login.findViewById(R.id.regist_btn) != null);
        type(login, R.id.regist_et_username, user);
        click(login, R.id.regist_get_code_btn);
        // The identify code exists only on the server, so the helper waits until the server has
        // recorded one for this user and then types it in.
        waitUntil("an identify code", () -> BackendServer.lastCode(user) != null);
        type(login, R.id.regist_et_identifycode, BackendServer.lastCode(user));
        type(login, R.id.regist_et_password, password);
        click(login, R.id.regist_btn);
        waitUntil("the login page", () -> login.findViewById(R.id.login_btn) != null);
        // The login button is clicked without typing anything, so the login uses whatever the
        // login page holds after registering.
        click(login, R.id.login_btn);
        // Peeks rather than consumes, so next() below still finds the started intent.
        waitUntil("the home screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click runs any work the click posted to the main looper before the
        // caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String toast() {
        // Idles first so a toast that was posted but not yet shown is counted as the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    public static String text(Activity activity, int id) {
        // Reads a string resource, not a view. Tests compare it with what is on screen.
        return activity.getString(id);
    }

    /** The texts of the visible views of the activity's window, one per line. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder("[" + activity.getClass().getSimpleName() + "]\n");
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // An invisible view is skipped together with its whole subtree, so text inside a hidden
        // layout never appears in the output.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // An empty text falls back to the hint, so an empty input field still shows what it
            // asks for. Views with neither add no line.
            CharSequence shown = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (shown != null && shown.length() > 0) {
                out.append("  ").append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are walked depth-first in their layout order, so the lines follow the order
            // of the view tree.
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
