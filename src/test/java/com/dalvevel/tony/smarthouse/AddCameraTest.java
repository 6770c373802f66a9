/*
 * Adds cameras through the three entries of the camera list's add popup. A stub camera in
 * stubs.camera hears the sound the app plays through ShadowAudioTrack, and system properties set
 * its id, password and online or bound state; they are cleared after every test. Each screen is
 * built by open, kept with its controller, and handed back to its parent with back, so results and
 * lifecycle run as they would on a device. waitFor advances the main looper's clock so that
 * delayed messages fire, and onWifi sets the phone's Wi-Fi name and address.
 */
package com.dalvevel.tony.smarthouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevel.tony.smarthouse.activity.connect.APConnectGuideActivity;
import com.dalvevel.tony.smarthouse.activity.connect.SetNameActivity;
import com.dalvevel.tony.smarthouse.bean.ListDeviceStatus;
import com.dalvevel.tony.smarthouse.db.DBManager;
import com.dalvevel.tony.smarthouse.service.ConnDevService;
import com.dalvevel.tony.smarthouse.service.SetTimeZoneService;
import com.dalvevel.tony.smarthouse.tabview.CameraFragment;
import com.dalvevel.tony.smarthouse.util.HttpResponceCallback;
import com.dalvevel.tony.smarthouse.util.LogFile;
import com.dalvevel.tony.smarthouse.util.RequestApiDataUtils;
import com.dalvevel.tony.smarthouse.util.UserPreferenceUtils;
import com.google.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubs.camera.Camera;

/** Adding a camera from the camera list's add dialog: sound wave, LAN search on the camera's hotspot, QR share code. */
public class AddCameraTest extends AppTestBase {

    /**
     * Base address of the IoT API that the share test calls directly through RequestApiDataUtils.
     */
    private static final String IOT = "https://iot.cn.cloud.example:8080/";
    /**
     * Every screen built by open, with its controller; cameraStops closes whatever is left so no
     * screen outlives its test.
     */
    private final Map<Activity, ActivityController<Activity>> opened = new HashMap<>();
    /**
     * Hands each PCM buffer the app writes to an AudioTrack, with its sample rate, to
     * stubs.camera.Pairing.hear.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener cameraHears = (t, pcm, f) -> stubs.camera.Pairing.hear(pcm, f.getSampleRate());

    @Before
    public void cameraListens() {
        // Grants coarse location and turns the GPS provider on before each test, so the add flows
        // run with both in place.
        ShadowAudioTrack.addAudioDataListener(cameraHears);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void cameraStops() {
        ShadowAudioTrack.removeAudioDataListener(cameraHears);
        System.clearProperty("camera.bound");
        System.clearProperty("camera.id");
        System.clearProperty("camera.password");
        System.clearProperty("camera.online");
        // Iterates over a copy because close removes entries from opened; removing while iterating
        // the live key set would throw ConcurrentModificationException.
        for (Activity screen : new ArrayList<>(opened.keySet())) {
            close(screen);
        }
    }

    @Test
    public void soundWaveAddsTheCameraAndTheUserNamesIt() throws ReflectiveOperationException, IOException {
        System.setProperty("camera.id", "IPC0006001");
        System.setProperty("camera.password", "pw6001secret");
        Activity home = logIn("13900006001", "abc123");
        onWifi("HomeNet");
        Activity[] steps = soundWave(home, "");
        // The sound-wave path must also start ConnDevService with the Wi-Fi name from the form.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream().anyMatch(service ->
                service.getComponent().getClassName().equals(ConnDevService.class.getName()) && "HomeNet".equals(service.getStringExtra("wifi_name"))));
        Activity name = nameScreen(steps[2]);
        type(name, R.id.nickname, "Porch");
        click(name, R.id.next);
        // The name screen finishes only when the alias reply has arrived.
        waitFor("the alias reply", name::isFinishing);
        // Screens are handed back from the innermost outward, so each parent gets its child's
        // result before it finishes itself.
        back(steps[2], name);
        back(steps[1], steps[2]);
        back(steps[0], steps[1]);
        back(home, steps[0]);
        waitFor("the named camera in the list", () -> listed(home).contains("IPC0006001 Porch"));
        // Reads LogFile's private file field by reflection to check that the camera password set
        // above never reaches the log.
        Field log = LogFile.class.getDeclaredField("file");
        log.setAccessible(true);
        assertFalse(new String(Files.readAllBytes(((File) log.get(LogFile.getInstance())).toPath())).contains("pw6001secret"));
    }

    @Test
    public void aCameraThatClosesThePairingConnectionIsReadNoMore() throws IOException, InterruptedException {
        // The test plays the camera itself here: it connects to the port ConnDevService was given,
        // sends one JSON message, reads one reply and closes the socket.
        System.setProperty("camera.online", "false");
        Activity home = logIn("13900006008", "abc123");
        onWifi("HomeNet");
        soundWave(home, "");
        int port = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream().filter(service ->
                service.getComponent().getClassName().equals(ConnDevService.class.getName())).findFirst().get().getIntExtra("phone_port", 0);
        try (Socket camera = new Socket(InetAddress.getLoopbackAddress(), port)) {
            // Keeps a missing reply from blocking forever; the read gives up after 30 s.
            camera.setSoTimeout(30000);
            camera.getOutputStream().write("{\"ver\":1, \"protocol_type\":0}".getBytes(StandardCharsets.UTF_8));
            camera.getInputStream().read(new byte[1024]);
        }
        Thread.sleep(500);
        // After a 500 ms settle, the search screen's read loop may make fewer than 3 more passes
        // in the next 500 ms, so it must stop reading the closed socket instead of spinning.
        long reads = reads();
        Thread.sleep(500);
        assertTrue(reads() - reads < 3);
    }

    /** The passes of the search screen's read loop so far. */
    private static long reads() {
        // ShadowLog keeps every entry of the test, so the count only grows and callers compare two
        // readings.
        return ShadowLog.getLogsForTag("SmartHouse").stream().filter(log -> log.msg.startsWith("while isSearch")).count();
    }

    @Test
    public void aCameraAddedBySoundWaveTakesThePhonesTimeZone() {
        // The previous default zone is restored in finally, so later tests are not shifted.
        TimeZone phone = TimeZone.getDefault();
        // GMT+05:30: the pairing hands the camera 19800 s, the time-zone service the whole hours.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            System.setProperty("camera.id", "IPC0006007");
            Activity home = logIn("13900006007", "abc123");
            onWifi("HomeNet");
            // Waiting for the name screen means the pairing is done and the time-zone service has
            // been asked for.
            nameScreen(soundWave(home, "")[2]);
            Intent zone = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream().filter(service ->
                    service.getComponent().getClassName().equals(SetTimeZoneService.class.getName())).findFirst().get();
            // Robolectric records started services without running them, so the test runs
            // SetTimeZoneService itself with the app's intent.
            Robolectric.buildService(SetTimeZoneService.class, zone).create().startCommand(0, 1);
            // 18000 is 5 × 3600: the 5.5 hours of +05:30 (19800 s) lose their half hour.
            waitUntil("the camera at the phone's zone", () -> Camera.tzone() == 18000);
        } finally {
            TimeZone.setDefault(phone);
        }
    }

    @Test
    public void smartConfigMakesTheCameraTakeTheWifi() {
        // Builds ConnDevService directly with a Wi-Fi name, password and phone_ip, without any
        // screen.
        ServiceController<ConnDevService> sender = Robolectric.buildService(ConnDevService.class, new Intent()
                .putExtra("wifi_name", "Garage").putExtra("wifi_password", "pass1234").putExtra("phone_ip", 0x0100007f));
        sender.create().startCommand(0, 1);
        waitUntil("the camera on the Wi-Fi", () -> "Garage".equals(Camera.ssid()));
        // Destroying the service ends it before the next test.
        sender.destroy();
    }

    @Test
    public void noWifiBadWifiNameCameraAddedAgainOrHeldByAnotherUserShowTheAppsMessages() {
        System.setProperty("camera.id", "IPC0006002");
        Activity home = logIn("13900006002", "abc123");
        addDialog(home, R.id.hand_add_tv);
        Activity guide = open(home);
        click(guide, R.id.not_heard_voice_tv);
        // The guide's not-heard link opens a screen that shows the not_heard_ring text.
        assertTrue(screen(open(guide)).contains(text(guide, R.string.not_heard_ring)));
        ((CheckBox) guide.findViewById(R.id.set_devices_box)).setChecked(true);
        click(guide, R.id.conn_guide_btn);
        // The test ticks the checkbox, then presses next with no active network and expects the
        // no-Wi-Fi message.
        waitUntil("the no-Wi-Fi message", () -> text(guide, R.string.network_wifi_not_connected).equals(toast()));

        onWifi("HomeNet");
        click(guide, R.id.conn_guide_btn);
        Activity wifi = open(guide);
        type(wifi, R.id.conn_wifi_name, "");
        // With the Wi-Fi name cleared, the form shows the regrex message and starts no screen.
        clickText(wifi, R.string.next_step);
        waitUntil("the Wi-Fi name message", () -> text(wifi, R.string.please_input_regrex).equals(toast()));
        assertNull(shadowOf(wifi).getNextStartedActivity());

        // The first add names the camera. The second add of the same id gets the already-exist
        // message, and the search screen finishes.
        nameScreen(soundWave(home, "wifipass2")[2]);
        Activity again = soundWave(home, "wifipass2")[2];
        waitFor("the already-added message", () -> text(again, R.string.add_device_already_exist).equals(toast()));
        assertTrue(again.isFinishing());

        Activity other = logIn("13900006003", "abc123");
        // After the second account logs in, the local database must no longer hold the first
        // account's camera.
        waitFor("the other user's empty list", () -> DBManager.getInstance(other).queryDevice("IPC0006002") == null);
        Activity held = soundWave(other, "wifipass2")[2];
        waitFor("the bound-by-another-user dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        // The dialog must name the camera and end with the holding account's number, showing its
        // first three and last three digits.
        assertTrue(message, message.startsWith(text(held, R.string.device_is_bind_a_user) + "!  [IPC0006002]"));
        assertTrue(message, message.endsWith("139****002"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(held.isFinishing());
    }

    @Test
    public void lanSearchOnTheCameraHotspotAddsItInApMode() {
        System.setProperty("camera.id", "IPC0006004");
        Activity home = logIn("13900006004", "abc123");
        onWifi("HomeNet");
        addDialog(home, R.id.lan_add_tv);
        Activity guide = open(home);
        ((CheckBox) guide.findViewById(R.id.set_devices_box)).setChecked(true);
        click(guide, R.id.conn_guide_btn);
        Activity ap = open(guide);
        assertTrue(ap instanceof APConnectGuideActivity);
        click(ap, R.id.apconn_guide_btn);
        // Returning from Wi-Fi settings while still on HomeNet asks whether to leave the search;
        // cancel keeps the screen.
        Intent settings = wifiSettings(ap);
        shadowOf(ap).receiveResult(settings, Activity.RESULT_CANCELED, null);
        TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.btn_tip);
        assertEquals(text(ap, R.string.Device_hotspot_is_not_connected_whether_to_exit_the_search), tip.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();

        // wifiSettings takes the recorded start, so each later call sees only the next one.
        settings = wifiSettings(ap);
        // Joining the camera's hotspot while camera.bound is set gives the bound-by-another-phone
        // message.
        onWifi("Onecam_6004");
        System.setProperty("camera.bound", "true");
        shadowOf(ap).receiveResult(settings, Activity.RESULT_CANCELED, null);
        waitFor("the bound-camera message", () -> text(ap, R.string.The_device_has_been_bound_by_another_phone).equals(toast()));

        System.clearProperty("camera.bound");
        click(ap, R.id.apconn_guide_btn);
        shadowOf(ap).receiveResult(wifiSettings(ap), Activity.RESULT_CANCELED, null);
        waitFor("the connection", ap::isFinishing);
        back(guide, ap);
        back(home, guide);
        // A camera added this way appears with the default Camera text as its nickname.
        waitFor("the camera in the list", () -> listed(home).contains("IPC0006004 " + text(home, R.string.Camera)));
        // Unregisters the list fragment from the long connection, destroys it and clears the
        // static field. The field lives on across tests in the same JVM, so without this the next
        // test would start with it.
        CameraFragment list = (CameraFragment) ((FragmentActivity) home).getSupportFragmentManager().getFragments().get(0);
        CameraFragment.longConnectDevice.unregAVListener(list);
        CameraFragment.longConnectDevice.unregParamListener(list);
        CameraFragment.longConnectDevice.destroyDev();
        CameraFragment.longConnectDevice = null;
    }

    @Test
    public void shareCodeScannedFromTheAddDialogAddsASharedCamera() {
        logIn("13900006005", "abc123");
        // Reads the token the login stored, then adds the camera and requests a share code through
        // the request class, not through screens.
        String token = UserPreferenceUtils.read("deviceToken", "");
        reply(answer -> RequestApiDataUtils.getInstance().getAddDevice(IOT, token, "IPC0006005", "0", Map.class, answer));
        Map<?, ?> share = (Map<?, ?>) reply(answer -> RequestApiDataUtils.getInstance()
                .shareRequest(IOT, token, "IPC0006005", Map.class, answer)).get("result");

        Activity home = logIn("13900006006", "abc123");
        addDialog(home, R.id.scan_add_tv);
        // Puts the share code into the scanner intent the home screen started. The scanner is
        // expected to finish at once and hand the code back to the camera list.
        shadowOf(home).peekNextStartedActivity().putExtra(CaptureActivity.EXTRA_RESULT, (String) share.get("share_code"));
        back(home, open(home));
        waitFor("the added message", () -> text(home, R.string.device_add_success).equals(toast()));
        waitFor("the shared camera in the list", () -> listed(home).contains("IPC0006005"));
    }

    /** Sends a request through the app's own request class, as set-up, and returns the server's reply. */
    private Map<?, ?> reply(Consumer<HttpResponceCallback> request) {
        // An AtomicReference carries the result from the callback, which may run on another
        // thread. Only onSuccess sets it, so a failure leaves it null and the wait ends only when
        // waitUntil gives up.
        AtomicReference<Object> reply = new AtomicReference<>();
        request.accept(new HttpResponceCallback() {
            public void onResponceStart(String apiName) {
            }

            public void onLoading(String apiName, long count, long current) {
            }

            public void onSuccess(String apiName, String base, Object result) {
                reply.set(result);
            }

            public void onFailure(String apiName, Throwable t, int errorNo, String msg) {
            }
        });
        waitUntil("the server's reply", () -> reply.get() != null);
        return (Map<?, ?>) reply.get();
    }

    /** Sound-wave entry of the add dialog through the guide and the Wi-Fi form; returns the guide, the form and the search screen. */
    private Activity[] soundWave(Activity home, String wifiPassword) {
        // The Wi-Fi name keeps the form's own value; only the password is typed. Index 0 of the
        // result is the guide, 1 the form and 2 the search screen.
        addDialog(home, R.id.hand_add_tv);
        Activity guide = open(home);
        ((CheckBox) guide.findViewById(R.id.set_devices_box)).setChecked(true);
        click(guide, R.id.conn_guide_btn);
        Activity wifi = open(guide);
        type(wifi, R.id.conn_wifi_password, wifiPassword);
        clickText(wifi, R.string.next_step);
        return new Activity[]{guide, wifi, open(wifi)};
    }

    private Activity nameScreen(Activity search) {
        // The search screen starts the name screen only when pairing finishes. The class name in
        // the assertion shows which screen came instead.
        waitFor("the name screen", () -> shadowOf(search).peekNextStartedActivity() != null);
        Activity name = open(search);
        assertTrue(name.getClass().getSimpleName(), name instanceof SetNameActivity);
        return name;
    }

    private Intent wifiSettings(Activity ap) {
        waitFor("the Wi-Fi settings", () -> shadowOf(ap).peekNextStartedActivity() != null);
        // Takes the recorded start, so a later peek sees only the next one.
        Intent settings = shadowOf(ap).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.getAction());
        return settings;
    }

    private void addDialog(Activity home, int entry) {
        click(home, R.id.add_device_iv);
        // Clicks the chosen entry inside the popup window that the add button opened last.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
    }

    /** Starts the screen that the given one asked for, as next() does, and keeps it to close it as Android would. */
    @SuppressWarnings("unchecked")
    private Activity open(Activity from) {
        // Takes the recorded start, so the same intent is never opened twice; setup runs create,
        // start and resume.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            ActivityController<Activity> screen = Robolectric.buildActivity(
                    (Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
            opened.put(screen.get(), screen);
            return screen.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void close(Activity screen) {
        // remove returns the stored controller, which takes the screen through pause, stop and
        // destroy. Idling the main looper then runs anything those steps posted.
        opened.remove(screen).pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the result of a finished screen to the screen that started it, and closes it. */
    private void back(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        // The child's own intent identifies the request; the child's result code and data go to
        // the parent as on a device.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        close(child);
    }

    /** The camera list's entries as "id nickname" lines. */
    private String listed(Activity home) {
        ListAdapter adapter = ((ListView) home.findViewById(R.id.fragment_devices_lv)).getAdapter();
        ArrayList<String> entries = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Only ListDeviceStatus items are listed; any other kind of entry is skipped. Lines
            // are joined with newlines, so callers use contains.
            if (adapter.getItem(i) instanceof ListDeviceStatus) {
                ListDeviceStatus item = (ListDeviceStatus) adapter.getItem(i);
                entries.add(item.getDeviceId() + " " + item.getNickName());
            }
        }
        return String.join("\n", entries);
    }

    private void clickText(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches text that contains the string, ignoring case, and the first
        // match is clicked. If nothing matches, get(0) throws, which fails the test.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Like waitUntil, but lets the main looper's clock run, for the screens' delayed messages. */
    private void waitFor(String what, BooleanSupplier condition) {
        waitUntil(what, () -> {
            // Each poll moves the main looper's clock on by 100 ms, so delayed messages fire while
            // the test waits.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private void onWifi(String ssid) {
        Application app = RuntimeEnvironment.getApplication();
        // Reports a connected Wi-Fi network, then sets the SSID and gives the phone the loopback
        // address in WifiInfo.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
    }
}
