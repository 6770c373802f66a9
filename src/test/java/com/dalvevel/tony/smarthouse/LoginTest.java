/*
 * Drives the login screen under Robolectric through the helpers of AppTestBase. It covers
 * registering a number, the toast for each kind of bad input, and the dialog that sends a
 * permanently denied camera permission to the system settings. It also covers a server reply that
 * is not JSON. For that case a local loopback socket serves as the HTTPS proxy named by the JVM's
 * https.proxyPort property, so every request tunnels to a page of HTML; the property is restored
 * and the socket closed afterwards.
 */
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

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/** Register with an identify code, log in; and the messages for bad input. */
public class LoginTest extends AppTestBase {

    @Test
    public void newUserRegistersAndLogsIn() {
        // logIn returns the screen the app reaches after registering and logging in; that it is
        // the home screen, and that a token and the user name were saved, show the whole flow
        // ended.
        Activity home = logIn("13900000001", "abc123");
        assertTrue(home instanceof RadioPageActivity);
        assertFalse(UserPreferenceUtils.read("deviceToken", "").isEmpty());
        assertEquals("13900000001", UserPreferenceUtils.read("username", ""));
    }

    @Test
    public void emptyUserUnknownUserAndWrongPasswordShowTheAppsMessages() {
        // Registers 13900000002 first so the wrong-password case below meets a known user, while
        // 13900000003 is never registered and gives the unknown-user case.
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
        // Denying the permission before launch makes the screen's start-up request fail, so there
        // is a request code to answer below.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        LoginActivity login = launch(LoginActivity.class, null);
        // Denied with "don't ask again" (Robolectric's rationale answer is false): asking again is refused at once.
        login.onRequestPermissionsResult(shadowOf(login).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // Drops anything started so far, so the next started activity can only come from the
        // dialog's button.
        shadowOf(login).clearNextStartedActivities();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click queued on the main looper before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(login).getNextStartedActivity().getAction());
    }

    @Test
    public void aReplyThatIsNoJsonShowsTheSystemError() throws IOException {
        // A proxy whose tunnel ends at an HTTPS page that is no JSON.
        ServerSocket page = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Accepts connections on an ephemeral loopback port one after another; each is answered
        // first as a CONNECT tunnel and then as the HTTPS server behind it.
        Thread serve = new Thread(() -> {
            while (true) {
                try (Socket app = page.accept()) {
                    // The proxy request is read to its end before the tunnel reply is written, so
                    // the reply never races unread input.
                    readRequest(app.getInputStream());
                    app.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    // Wraps the accepted socket in TLS as the server side with the JVM's default
                    // context; autoClose false leaves closing the plain socket to the
                    // try-with-resources.
                    SSLSocket tls = (SSLSocket) SSLContext.getDefault().getSocketFactory().createSocket(app, null, app.getPort(), false);
                    tls.setUseClientMode(false);
                    readRequest(tls.getInputStream());
                    byte[] html = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
                    // Content-Length and Connection: close let the client read exactly the page
                    // and expect nothing more on this tunnel.
                    tls.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + html.length + "\r\nConnection: close\r\n\r\n")
                            .getBytes(StandardCharsets.ISO_8859_1));
                    tls.getOutputStream().write(html);
                    tls.close();
                } catch (Exception e) {
                    // A failed exchange ends the loop only once the test has closed the socket;
                    // otherwise the next connection is accepted.
                    if (page.isClosed()) {
                        return;
                    }
                }
            }
        });
        // Daemon, so a thread still blocked in accept cannot keep the JVM alive.
        serve.setDaemon(true);
        serve.start();
        // The previous port is kept so the finally block can put it back for later tests.
        String server = System.getProperty("https.proxyPort");
        System.setProperty("https.proxyPort", "" + page.getLocalPort());
        try {
            LoginActivity login = launch(LoginActivity.class, null);
            type(login, R.id.login_et_username, "13900000004");
            type(login, R.id.login_et_password, "abc123");
            click(login, R.id.login_btn);
            waitUntil("the system-error message", () -> text(login, R.string.system_error).equals(toast()));
        } finally {
            System.setProperty("https.proxyPort", server);
            page.close();
        }
    }

    /** Reads a request's head and its body of Content-Length bytes. */
    private static void readRequest(InputStream in) throws IOException {
        // Reads one byte at a time until the blank line that ends the head or the end of the
        // stream; each byte becomes one char, which suffices for ASCII header names.
        StringBuilder head = new StringBuilder();
        for (int c; head.indexOf("\r\n\r\n") < 0 && (c = in.read()) != -1; ) {
            head.append((char) c);
        }
        Matcher length = Pattern.compile("(?i)content-length: *(\\d+)").matcher(head);
        // The header is matched case-insensitively: with "Content-Length: 42" exactly 42 body
        // bytes are drained, with no such header none, and readNBytes stops early only at end of
        // stream.
        in.readNBytes(length.find() ? Integer.parseInt(length.group(1)) : 0);
    }
}
