/*
 * Drives the app's live view end to end under Robolectric. Each test logs in, binds a camera to
 * the user on the back end over HTTP, waits for the camera in the home list, taps it, and then
 * starts each requested activity by hand with open(). A pass-through H.264 codec and an AudioTrack
 * listener, both registered before every test, record what reaches the decoder and the speaker in
 * shared lists and a counter, which the tests poll with waitUntil. Every controller built by
 * open() is kept, newest first, and torn down after the test along with the camera system
 * properties.
 */
package com.dalvevel.tony.smarthouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevel.tony.smarthouse.activity.DeviceSettingsActivity;
import com.dalvevel.tony.smarthouse.activity.MainActivity;
import com.dalvevel.tony.smarthouse.activity.PushHandlerActivity;
import com.dalvevel.tony.smarthouse.activity.QuerySDcardActivity;
import com.dalvevel.tony.smarthouse.activity.player.CallingUpActivity;
import com.dalvevel.tony.smarthouse.activity.player.P2PVideoActivity;
import com.dalvevel.tony.smarthouse.db.DBManager;
import com.dalvevel.tony.smarthouse.db.bean.CameraDevice;
import com.dalvevel.tony.smarthouse.fragment.IStatusListener;
import com.dalvevel.tony.smarthouse.gl.TestGLSurfaceView;
import com.dalvevel.tony.smarthouse.gl.TestRenderer;
import com.dalvevel.tony.smarthouse.tabview.RadioPageActivity;
import com.dalvevel.tony.smarthouse.util.UserPreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import stubs.camera.Camera;
import tony.decode.DecodeVideoRunnable;
import tony.netsdk.Common;
import tony.netsdk.IAVListener;
import tony.netsdk.NetStruct;
import tony.netsdk.ParamListener;
import tony.netsdk.netapi;

/** The live view: from the home screen's camera list to video, sound, talk, snapshot, recording, settings and the doorbell call. */
public class LiveViewTest extends AppTestBase {

    /**
     * Every frame the codec received, in arrival order. Codec callbacks fill it while waitUntil
     * reads it from the test thread, so a copy-on-write list lets reads go without locking.
     */
    private final List<byte[]> decoded = new CopyOnWriteArrayList<>();
    /**
     * One entry per configure call; the first test requires the first one to be non-null, meaning
     * the decoder was configured to render to a surface.
     */
    private final List<Surface> decoderSurfaces = new CopyOnWriteArrayList<>();
    /**
     * One format per configure call, so its size counts how many times a decoder was set up; the
     * height-change test waits for it to reach 1 and then 2.
     */
    private final List<MediaFormat> decoderFormats = new CopyOnWriteArrayList<>();
    /**
     * Sum of pcm.length over every AudioTrack write since the test began. Tests compare it with
     * thresholds such as 640 * 3 = 1920 bytes.
     */
    private final AtomicLong heard = new AtomicLong();
    /**
     * Kept in a field so that leave() removes exactly the instance that decoderAndSpeaker added.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, pcm, format) -> heard.addAndGet(pcm.length);
    /**
     * Controllers started through open(), with index 0 the most recent because open() inserts at
     * the front. leave() therefore destroys the newest screen first, and the rotation test treats
     * get(0) as the live view.
     */
    private final List<ActivityController<?>> opened = new CopyOnWriteArrayList<>();
    /**
     * The RadioPageActivity launched by homeWithCamera; tests tap its list and deliver results to
     * it.
     */
    private Activity home;
    /**
     * The last intent that started P2PVideoActivity. Tests pass it to receiveResult so the live
     * view's result reaches home as the answer to that start.
     */
    private Intent liveIntent;

    /** Robolectric's MediaCodec, with buffers big enough for the camera's frames; it hands each frame on as it came. */
    @Before
    public void decoderAndSpeaker() {
        // Input and output buffers are 1 << 20 = 1,048,576 bytes each, for both the frames and
        // their decoded copies.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    // Copies the remaining bytes into a new array, so the recorded frame does not
                    // depend on the codec buffer, and writes the same bytes out unchanged.
                    public void process(ByteBuffer in, ByteBuffer out) {
                        byte[] frame = new byte[in.remaining()];
                        in.get(frame);
                        decoded.add(frame);
                        out.put(frame);
                    }

                    public void onConfigured(MediaFormat format, Surface surface, android.media.MediaCrypto crypto, int flags) {
                        decoderSurfaces.add(surface);
                        decoderFormats.add(format);
                    }
                }));
        // Every AudioTrack write in the app now adds to heard until leave() removes the listener.
        ShadowAudioTrack.addAudioDataListener(speaker);
    }

    @After
    public void leave() {
        // Follows the pause, stop, destroy order for each screen still open; screens closed by
        // hangUp have already been taken out of the list.
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        ShadowAudioTrack.removeAudioDataListener(speaker);
        // The camera.online property is set only by the last test; clearing both properties keeps
        // a value from carrying into the next test.
        System.clearProperty("camera.id");
        System.clearProperty("camera.online");
    }

    /** Binds the stand-in camera to the logged-in user on the back end, as adding it in the app does. */
    private static void bind(String deviceId, String password) throws Exception {
        // Reads the token saved under deviceToken, so this must run after logIn, which is the
        // order homeWithCamera uses.
        String token = UserPreferenceUtils.read("deviceToken", "");
        // The first call binds the device to the token's user. The second sets the alias Door and
        // the password that ready() and the screens later check. Values are concatenated without
        // URL encoding.
        post("dm/device_bind/add_device", "token=" + token + "&device_id=" + deviceId + "&manage_type=0");
        post("dm/device/set_device_infor", "token=" + token + "&device_id=" + deviceId
                + "&device_type=11001&device_alias=Door&device_username=admin&device_passwd=" + password);
    }

    private static void post(String path, String body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("https://iot.cn.cloud.example:8080/" + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails the test at this point, before the app looks for the
        // camera.
        assertEquals(200, http.getResponseCode());
        // Reads the whole response body so the request completes before the caller moves on.
        http.getInputStream().readAllBytes();
    }

    private static boolean ready(String deviceId) {
        // The row comes from the app's local database, so it reflects what the app has synced, not
        // what was posted.
        CameraDevice device = DBManager.getInstance(RuntimeEnvironment.getApplication()).queryDevice(deviceId);
        // Returns false instead of throwing when the row is missing or not yet complete; this lets
        // waitUntil keep polling.
        return device != null && device.getDevicePassword() != null && device.getDeviceServer() != null
                && "Door".equals(device.getNickName());
    }

    /** Logs in, binds the camera and opens the home screen again until the camera is ready in the list. */
    private void homeWithCamera(String user, String deviceId, String password) throws Exception {
        // Set before logging in; leave() clears it, and the last test switches it to an id that
        // was never bound.
        System.setProperty("camera.id", deviceId);
        // All users share the password abc123. Each test uses its own user and device id so their
        // bindings stay apart.
        logIn(user, "abc123");
        bind(deviceId, password);
        home = launch(RadioPageActivity.class, null);
        ListView list = home.findViewById(R.id.fragment_devices_lv);
        // More than one child is required because the list holds one row besides the camera; the
        // removal test expects an adapter count of 1 once the camera is gone. Row 0 must be
        // clickable and its database row complete.
        waitUntil("the camera ready in the list", () -> list.getChildCount() > 1
                && list.getChildAt(0).findViewById(R.id.framelayout).isClickable() && ready(deviceId));
    }

    /** Starts, as Android would, the activity that the given one asked for, and keeps it to close after the test. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Activity from) throws Exception {
        // Robolectric records starts instead of performing them. This call takes the intent off
        // the queue, so each call returns the next one, and null means nothing was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        if (intent.getComponent().getClassName().equals(P2PVideoActivity.class.getName())) {
            liveIntent = intent;
        }
        // The class comes from the intent by name. The caller's type T must match it, or the
        // unchecked cast fails with a ClassCastException at the caller's assignment. setup() takes
        // the activity through create, start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(
                (Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        opened.add(0, controller);
        return controller.get();
    }

    private P2PVideoActivity tapCamera() throws Exception {
        ((ListView) home.findViewById(R.id.fragment_devices_lv)).getChildAt(0).findViewById(R.id.framelayout).performClick();
        return open(home);
    }

    private P2PVideoActivity watch(String user, String deviceId) throws Exception {
        // Binds with the password 123456; the wrong-password test binds 999999 instead.
        homeWithCamera(user, deviceId, "123456");
        P2PVideoActivity live = tapCamera();
        // Returns only after the loading image has gone, which the tests take to mean video is on
        // screen.
        waitUntil("the video", () -> live.findViewById(R.id.p2p_loading_iv).getVisibility() == View.GONE);
        return live;
    }

    /** Hangs up; Android then destroys the finished screen. */
    private void hangUp(P2PVideoActivity live) {
        click(live, R.id.hang_up_tv);
        // Fails here if the hang-up button did not finish the screen.
        assertTrue(live.isFinishing());
        // The loop runs over a snapshot of the copy-on-write list, so removing the controller
        // inside it does not throw. Removing it also keeps leave() from destroying the screen a
        // second time.
        for (ActivityController<?> controller : opened) {
            if (controller.get() == live) {
                controller.pause().stop().destroy();
                opened.remove(controller);
            }
        }
    }

    private static String status(Activity live) {
        TextView status = live.findViewById(R.id.p2p_status_tv);
        // Null while the status view is hidden, so waits that compare a message to it keep polling
        // until a message is shown.
        return status.getVisibility() == View.VISIBLE ? status.getText().toString() : null;
    }

    /**
     * Searches recursively for the most recently modified file with the suffix, allowing one
     * second before since. For example, since = 10,500 accepts a lastModified of 9,500. Returns
     * null if nothing matches.
     */
    private static File newest(File dir, String suffix, long since) {
        File found = null;
        File[] files = dir.listFiles();
        // A directory that cannot be listed counts as empty.
        for (File file : files == null ? new File[0] : files) {
            File candidate = file.isDirectory() ? newest(file, suffix, since)
                    : file.getName().endsWith(suffix) && file.lastModified() >= since - 1000 ? file : null;
            // A strictly later time replaces the current pick, so on equal times the first file
            // found is kept.
            if (candidate != null && (found == null || candidate.lastModified() > found.lastModified())) {
                found = candidate;
            }
        }
        return found;
    }

    @Test
    public void tappingTheCameraShowsItsVideoAndPlaysItsSound() throws Exception {
        P2PVideoActivity live = watch("13900070001", "IPC0070001");
        // The alias Door set by bind() must appear on the live screen.
        assertTrue(screen(live).contains("Door"));
        TestGLSurfaceView video = live.findViewById(R.id.p2p_gl_view);
        assertTrue(video.bePlaying);
        waitUntil("frames in the decoder", () -> decoded.size() >= 3);
        assertNotNull(decoderSurfaces.get(0));
        // The codec passes bytes through unchanged, so the fifth byte of the third frame is
        // compared exactly as the camera sent it.
        assertEquals(0x67, decoded.get(2)[4]);

        // The first click turns sound on; more than 1920 bytes must reach the speaker. The second
        // click turns it off and must leave the button unselected.
        click(live, R.id.clear_voice_tv);
        waitUntil("the camera's sound in the speaker", () -> heard.get() > 640 * 3);
        Thread.sleep(2000);
        click(live, R.id.clear_voice_tv);
        assertFalse(live.findViewById(R.id.clear_voice_tv).isSelected());

        hangUp(live);
    }

    @Test
    public void theDecoderIsSetUpAgainWhenOnlyTheHeightChanges() {
        DecodeVideoRunnable decoder = new DecodeVideoRunnable();
        decoder.setRunning(true);
        decoder.start();
        // The two calls differ only in the sixth argument and in the last one, a height of 240 and
        // then 480. Only the second call is expected to set up a new format.
        decoder.addData(new byte[8], 8, 0, 10, 1, 0, 0, 320, 240);
        waitUntil("the decoder set up", () -> decoderFormats.size() == 1);
        decoder.addData(new byte[8], 8, 0, 10, 1, 1, 0, 320, 480);
        waitUntil("the decoder set up for 320x480", () -> decoderFormats.size() == 2);
        // Stops the decoder's loop before checking that the second format carries the new height.
        decoder.setRunning(false);
        assertEquals(480, decoderFormats.get(1).getInteger(MediaFormat.KEY_HEIGHT));
    }

    @Test
    public void talkSendsTheMicrophoneToTheCamera() throws Exception {
        P2PVideoActivity live = watch("13900070002", "IPC0070002");
        // Baseline for the Camera class's count of bytes it received, taken before talk is
        // switched on.
        long before = Camera.speakerBytes();
        click(live, R.id.transmitter_tv);
        waitUntil("the camera hearing the phone", () -> Camera.speakerBytes() > before + 640 * 3);
        Thread.sleep(2000);
        click(live, R.id.transmitter_tv);
        // A count that does not change over the next 300 ms shows the microphone stream stopped
        // with the second click.
        long after = Camera.speakerBytes();
        Thread.sleep(300);
        assertEquals(after, Camera.speakerBytes());
        assertFalse(DBManager.getInstance(live).queryDevice("IPC0070002").getStartTalk());
    }

    @Test
    public void snapshotAndRecordingAreSavedAsFiles() throws Exception {
        long start = System.currentTimeMillis();
        P2PVideoActivity live = watch("13900070003", "IPC0070003");
        // Recording starts first, so the snapshot is taken while recording is running.
        click(live, R.id.pic_record_tv);
        click(live, R.id.capture_tv);
        waitUntil("the snapshot message", () -> text(live, R.string.catch_pic_success).equals(toast()));
        TestGLSurfaceView video = live.findViewById(R.id.p2p_gl_view);
        // Robolectric runs no GL thread: draw the frame the view asked for, as that thread would.
        video.renderer.onSurfaceChanged(null, 320, 240);
        video.renderer.onDrawFrame(null);
        // The picture is looked for only after the frame has been drawn; files from before start,
        // less one second, are ignored.
        File picture = newest(Environment.getExternalStorageDirectory(), ".jpg", start);
        assertTrue(picture.length() > 0);

        Thread.sleep(2000);
        // The second click stops recording after about two more seconds. The clip's path must
        // contain the device id, and the file must be larger than 100,000 bytes.
        click(live, R.id.pic_record_tv);
        File clip = newest(Environment.getExternalStorageDirectory(), ".mp4", start);
        assertTrue(clip.getPath().contains("IPC0070003"));
        assertTrue(clip.length() > 100_000);
    }

    @Test
    public void afterTheVideoShowsTheCameraListShowsItsPicture() throws Exception {
        P2PVideoActivity live = watch("13900070008", "IPC0070008");
        TestGLSurfaceView video = live.findViewById(R.id.p2p_gl_view);
        // Draws one frame at 320x240; the bitmap later shown in the list row must have that width.
        video.renderer.onSurfaceChanged(null, 320, 240);
        video.renderer.onDrawFrame(null);
        hangUp(live);
        // Delivers the live view's result to home as the answer to liveIntent, which is how the
        // list learns to refresh the row.
        shadowOf(home).receiveResult(liveIntent, shadowOf(live).getResultCode(), shadowOf(live).getResultIntent());
        ImageView picture = ((ListView) home.findViewById(R.id.fragment_devices_lv)).getChildAt(0).findViewById(R.id.item_devices_play_bg);
        waitUntil("the saved picture in the camera's row", () -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 320);
    }

    private static void touch(View view, int action, float... xs) {
        // One pointer per x value with ids 0, 1 and so on; every pointer sits at y = 100.
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xs[i];
            at[i].y = 100;
        }
        // Down time 0, no meta or button state, precision 1, device 0, no edge flags, touchscreen
        // source. The event goes straight to the view, with no window involved.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, xs.length, fingers, at,
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    /** Puts two fingers down the first span apart on the video, moves them to each span and lifts them; returns the video's scale. */
    private static float pinch(TestGLSurfaceView video, float... spans) throws ReflectiveOperationException {
        // Puts pointer index 1 into the action's index bits, so POINTER_DOWN and POINTER_UP refer
        // to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(video, MotionEvent.ACTION_DOWN, 100);
        touch(video, MotionEvent.ACTION_POINTER_DOWN | second, 100, 100 + spans[0]);
        for (float span : spans) {
            touch(video, MotionEvent.ACTION_MOVE, 100, 100 + span);
        }
        touch(video, MotionEvent.ACTION_POINTER_UP | second, 100, 100 + spans[spans.length - 1]);
        touch(video, MotionEvent.ACTION_UP, 100);
        // The scale is read from the renderer's private field by reflection, since the test reads
        // it without going through the activity.
        java.lang.reflect.Field scale = TestRenderer.class.getDeclaredField("scale");
        scale.setAccessible(true);
        return scale.getFloat(video.renderer);
    }

    @Test
    public void aRotationResetsThePinchZoomAndTheVideoKeepsItsRendererAfterHangUp() throws Exception {
        P2PVideoActivity live = watch("13900070011", "IPC0070011");
        TestGLSurfaceView video = live.findViewById(R.id.p2p_gl_view);
        // Spans of 300, 400 and 580 must end at a scale of 3 within 0.01.
        assertEquals(3f, pinch(video, 300, 400, 580), 0.01f);
        RuntimeEnvironment.setQualifiers("+land");
        // opened.get(0) is the live view, the newest controller. After the landscape change, a 300
        // to 330 pinch must give 1.5, not a value built on the earlier zoom.
        opened.get(0).configurationChange();
        assertEquals(1.5f, pinch(video, 300, 330), 0.01f);

        TestRenderer attached = video.renderer;
        hangUp(live);
        // After hang-up the view must still have its surface texture and the same renderer object.
        assertNotNull(video.getSurfaceTexture());
        assertSame(attached, video.renderer);
    }

    @Test
    public void nightVisionSwitchesTheCamerasIrCut() throws Exception {
        P2PVideoActivity live = watch("13900070004", "IPC0070004");
        click(live, R.id.night_see_tv);
        // The night-vision click must be stored in the database before the camera itself is asked.
        assertTrue(DBManager.getInstance(live).queryDevice("IPC0070004").getOpenIrCut());
        List<byte[]> ircut = new CopyOnWriteArrayList<>();
        ParamListener camera = new ParamListener() {
            public void setParamCB(long h, int type, int sub, int result) {
            }

            public void getParamCB(long h, int type, int sub, byte[] param, int size, int result) {
                // Only replies to parameter type 8203 are kept; other replies are ignored.
                if (type == 8203) {
                    ircut.add(param);
                }
            }

            public void downloadDataCB(long h, byte[] data, int size) {
            }
        };
        P2PVideoActivity.m_curCamera.regParamListener(camera);
        // Asks the camera over its current handle; the reply arrives on the listener, and the wait
        // then reads the first one.
        netapi.GetParam(P2PVideoActivity.m_curCamera.getCameraHandle(), 8203, 0, null, 0);
        waitUntil("the camera's IR cut", () -> !ircut.isEmpty());
        assertEquals(1, new NetStruct.sdk_ircut_t(ircut.get(0)).ircut);
        // Runs only if the assertion passed; after a failure the listener stays registered.
        P2PVideoActivity.m_curCamera.unregParamListener(camera);
    }

    @Test
    public void settingsAndMemoryCardOpenFromTheLiveViewAndARemovedCameraLeavesTheList() throws Exception {
        P2PVideoActivity live = watch("13900070005", "IPC0070005");
        click(live, R.id.p2p_sd_record_tv);
        Activity card = open(live);
        assertTrue(card instanceof QuerySDcardActivity);
        // The memory-card screen must be told it was opened from this view, with FromView set to
        // 1.
        assertEquals(1, card.getIntent().getIntExtra("FromView", 0));

        click(live, R.id.top_toolbar_tv);
        // peek leaves the intent queued, so open() can still take it while the intent is kept for
        // receiveResult.
        Intent settingsIntent = shadowOf(live).peekNextStartedActivity();
        DeviceSettingsActivity settings = open(live);
        click(settings, R.id.setting_device_remove);
        // Confirms removal in the dialog that the remove button shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        waitUntil("the camera removed", () -> settings.isFinishing());
        // The settings result, passed back to the live view, must make the live view finish.
        shadowOf(live).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertTrue(live.isFinishing());

        shadowOf(home).receiveResult(liveIntent, shadowOf(live).getResultCode(), shadowOf(live).getResultIntent());
        ListView list = home.findViewById(R.id.fragment_devices_lv);
        // Once the camera is gone, only the one other row remains.
        waitUntil("the list without the camera", () -> list.getAdapter().getCount() == 1);
        assertFalse(screen(home).contains("Door"));
    }

    @Test
    public void statusRefreshesThatRunAfterTheLiveViewClosedEndQuietly() throws Exception {
        P2PVideoActivity live = watch("13900070009", "IPC0070009");
        // Fragments and views are captured before hang-up because the screen is destroyed
        // afterwards.
        List<Fragment> fragments = live.getSupportFragmentManager().getFragments();
        View sound = live.findViewById(R.id.clear_voice_tv);
        View night = live.findViewById(R.id.night_see_tv);
        hangUp(live);
        CameraDevice device = DBManager.getInstance(live).queryDevice("IPC0070009");
        device.setHasVoice(true);
        device.setOpenIrCut(true);
        // Changing the stored flags after the screen is gone gives the refreshes something new to
        // show.
        DBManager.getInstance(live).updateDevice(device);
        // Every fragment must implement IStatusListener, or the cast throws.
        for (Fragment fragment : fragments) {
            ((IStatusListener) fragment).updateSpeakFg();
            ((IStatusListener) fragment).updateRecordFg();
        }
        // Both refreshes must still mark the views selected even though their screen has been
        // destroyed.
        waitUntil("both refreshes done", () -> sound.isSelected() && night.isSelected());
    }

    /** The main thread is held where the live view reads its camera's handle until the camera's connect event has been handed out. */
    @Test
    public void theLiveViewConnectsWhenTheCameraAnswersBeforeItsHandleIsRead() throws Exception {
        // The latch opens on the first event of any type that reaches watcher.
        homeWithCamera("13900070010", "IPC0070010", "123456");
        CountDownLatch answered = new CountDownLatch(1);
        IAVListener watcher = new IAVListener() {
            public void VideoDataCB(long h, byte[] data) {
            }

            public void AudioDataCB(long h, byte[] data, int size) {
            }

            public void CallBack_Event(long h, long type) {
                answered.countDown();
            }

            public void SearchDevice(byte[] info, int count) {
            }
        };
        Thread main = Thread.currentThread();
        PrintStream log = ShadowLog.stream;
        // Logcat lines go to this stream, so the test can stop the main thread at the log line
        // that comes with the handle read.
        ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String line) {
                if (Thread.currentThread() == main && line.contains("m_handleSession ====")) {
                    try {
                        // The result of await is ignored; after 10 s the thread goes on, and the
                        // check that the count is 0 then fails.
                        answered.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                    synchronized (Common.m_listener) {
                        // The camera thread hands the event to every listener while it holds this lock.
                    }
                }
            }
        };
        // Added under the same lock that dispatch holds, so the list never changes in the middle
        // of handing out an event.
        synchronized (Common.m_listener) {
            Common.m_listener.add(watcher);
        }
        try {
            P2PVideoActivity live = tapCamera();
            assertEquals(0, answered.getCount());
            waitUntil("the video", () -> live.findViewById(R.id.p2p_loading_iv).getVisibility() == View.GONE);
        } finally {
            // Restores the log stream and removes the listener even if a check failed, so later
            // tests see neither.
            ShadowLog.stream = log;
            synchronized (Common.m_listener) {
                Common.m_listener.remove(watcher);
            }
        }
    }

    @Test
    public void doorbellCallRingsAndAnswersIntoTheLiveViewWithSound() throws Exception {
        homeWithCamera("13900070006", "IPC0070006", "123456");
        Bundle push = new Bundle();
        push.putString("msg_type", "1");
        push.putString("device_id", "IPC0070006");
        // push_time is in whole seconds: milliseconds divided by 1000.
        push.putString("push_time", "" + System.currentTimeMillis() / 1000);
        Activity main = launch(MainActivity.class, new Intent().putExtra(PushHandlerActivity.PUSH_MSG, push));
        CallingUpActivity call = open(main);
        // The call screen shows the alias followed by the incoming-call text.
        assertTrue(screen(call).contains("Door " + text(call, R.string.call_in)));
        click(call, R.id.call_offf_iv);
        // Declining returns to the home tabs; this call takes that start off the queue.
        assertEquals(RadioPageActivity.class.getName(), shadowOf(call).getNextStartedActivity().getComponent().getClassName());

        main = launch(MainActivity.class, new Intent().putExtra(PushHandlerActivity.PUSH_MSG, push));
        CallingUpActivity again = open(main);
        // Waits until the call screen has registered itself as a camera listener before it is
        // answered.
        waitUntil("the call's connection to the camera", () -> Common.m_listener.contains(again));
        click(again, R.id.call_on_iv);
        P2PVideoActivity live = open(again);
        // Answering opens the live view with sound already switched on.
        waitUntil("the sound switched on", () -> live.findViewById(R.id.clear_voice_tv).isSelected());
        hangUp(live);
    }

    @Test
    public void wrongPasswordSwitchedOffAndUnknownCameraShowTheAppsMessages() throws Exception {
        // Binds 999999 where the camera expects 123456, so the connection is refused.
        homeWithCamera("13900070007", "IPC0070007", "999999");
        P2PVideoActivity live = tapCamera();
        waitUntil("the bound-elsewhere message", () -> text(live, R.string.The_device_has_been_bound_by_another_phone).equals(status(live)));
        // The bound-elsewhere message must come with a live view that reports no connection.
        assertFalse(live.getIsDeviceConnected());
        hangUp(live);

        System.setProperty("camera.online", "false");
        Thread.sleep(2500);
        P2PVideoActivity off = tapCamera();
        // With camera.online set to false, the tap ends in the timeout message.
        waitUntil("the timeout message", () -> text(off, R.string.connect_timeout).equals(status(off)));
        hangUp(off);

        System.setProperty("camera.id", "IPC0070070");
        Thread.sleep(2500);
        P2PVideoActivity unknown = tapCamera();
        // IPC0070070 was never bound to this user, so the tap ends in the failure message; leave()
        // closes this last screen.
        waitUntil("the failure message", () -> text(unknown, R.string.Device_failure).equals(status(unknown)));
    }
}
