/*
 * Follows memory-card recordings, alarm clips and the snapshots of the pictures tab through the
 * app's screens. Each test makes a temporary folder the camera's card through the camera.sdcard
 * property and picks the camera's id through camera.id. It then logs in, binds that camera through
 * the server API and taps it in the home list to reach live view, where the recording screens
 * open. open starts whatever activity a screen asked for and keeps its controller; leave closes
 * them newest first and resets the static download flag and both properties, so no test sees
 * another's state.
 */
package com.dalvevel.tony.smarthouse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.VideoView;

import com.comm.ConstantInfo;
import com.dalvevel.tony.smarthouse.activity.AlarmHistoryActivity;
import com.dalvevel.tony.smarthouse.activity.OrignActivity;
import com.dalvevel.tony.smarthouse.activity.QuerySDcardActivity;
import com.dalvevel.tony.smarthouse.activity.player.P2PVideoActivity;
import com.dalvevel.tony.smarthouse.activity.player.PLVideoViewActivity;
import com.dalvevel.tony.smarthouse.activity.player.PlayMp4Activity;
import com.dalvevel.tony.smarthouse.bean.CommonReturnBean;
import com.dalvevel.tony.smarthouse.db.DBManager;
import com.dalvevel.tony.smarthouse.gl.TestGLSurfaceView;
import com.dalvevel.tony.smarthouse.tabview.RadioPageActivity;
import com.dalvevel.tony.smarthouse.util.HttpResponceCallback;
import com.dalvevel.tony.smarthouse.util.RequestApiDataUtils;
import com.dalvevel.tony.smarthouse.util.UserPreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.camera.Camera;

/** SD-card recordings and alarm clips reached from live view, and the local pictures tab of the home screen. */
public class RecordingsTest extends AppTestBase {

    /**
     * Base URL that the binding requests are sent to.
     */
    private static final String SERVER = "https://iot.cn.cloud.example:8080/";
    /**
     * Controllers in the order their activities were opened; leave tears them down in reverse.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void mountStorage() {
        // The recording and snapshot screens need mounted external storage, so the state is set
        // before every test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void leave() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            // Each controller is paused, stopped and destroyed, newest first, so no screen
            // outlives its test.
            opened.get(i).pause().stop().destroy();
        }
        // downComplete is static and outlives the activity, so it is cleared for the next test.
        QuerySDcardActivity.downComplete = false;
        System.clearProperty("camera.sdcard");
        System.clearProperty("camera.id");
    }

    /** Puts one recording on a new memory card of the stand-in camera. */
    private static byte[] card(String name, int size) throws IOException {
        // A fresh temporary folder per call, so files of earlier cards never show up.
        File card = Files.createTempDirectory("card").toFile();
        byte[] clip = new byte[size];
        for (int i = 0; i < size; i++) {
            // The bytes change with position, so a chunk written in the wrong place fails the
            // comparison, which a zero-filled clip would not.
            clip[i] = (byte) (i * 7 + i / 251);
        }
        Files.write(new File(card, name).toPath(), clip);
        // The property hands the folder to the camera; the clip bytes are returned to compare
        // downloads against.
        System.setProperty("camera.sdcard", card.getPath());
        return clip;
    }

    /** Starts the activity that the given one asked for and keeps it to be closed after the test. */
    private Activity open(Activity from) {
        // Consumes the started intent, so a second call on the same screen opens the next request,
        // not this one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // setup runs create, start and resume before the activity is returned.
            ActivityController<?> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            opened.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void request(java.util.function.Consumer<HttpResponceCallback> call) {
        // Stays 0 until a reply, then 1 on success or 2 on failure; callers only need a reply to
        // have arrived, so either ends the wait.
        AtomicInteger done = new AtomicInteger();
        call.accept(new HttpResponceCallback() {
            public void onResponceStart(String apiName) { }
            public void onLoading(String apiName, long count, long current) { }
            public void onSuccess(String apiName, String base, Object result) { done.set(1); }
            public void onFailure(String apiName, Throwable t, int errorNo, String msg) { done.set(2); }
        });
        waitUntil("the reply", () -> done.get() != 0);
    }

    /** Logs in, binds a stand-in camera of its own and opens its live view from the camera list. */
    private P2PVideoActivity liveView(String user, String cameraId) {
        P2PVideoActivity live = (P2PVideoActivity) open(cameraList(user, cameraId));
        waitUntil("live view connected", live::getIsDeviceConnected);
        return live;
    }

    /** The home screen once its camera is tapped. */
    private RadioPageActivity cameraList(String user, String cameraId) {
        // The id is published through a system property before the login and binding below.
        System.setProperty("camera.id", cameraId);
        logIn(user, "abc123");
        String token = UserPreferenceUtils.read("deviceToken", "");
        // Binds the camera to the account, then stores its user name and password, waiting for
        // each reply before going on.
        request(cb -> RequestApiDataUtils.getInstance().getAddDevice(SERVER, token, cameraId, "0", "1", CommonReturnBean.class, cb));
        request(cb -> RequestApiDataUtils.getInstance().setDeviceInfor(SERVER, token, cameraId, "11001", "", "admin", "123456", CommonReturnBean.class, cb));
        RadioPageActivity home = launch(RadioPageActivity.class, null);
        ListView list = (ListView) home.findViewById(R.id.fragment_devices_lv);
        // Polls until the list holds the camera row and more, that row is clickable and the
        // camera's password is in the local database; all three must hold before the tap.
        waitUntil("the camera in the list", () -> list.getCount() > 1 && list.getChildAt(0) != null
                && list.getChildAt(0).findViewById(R.id.framelayout).isClickable()
                && DBManager.getInstance(home).queryDevice(cameraId).getDevicePassword() != null);
        // The tap starts live view; callers open it from the returned home screen.
        list.getChildAt(0).findViewById(R.id.framelayout).performClick();
        return home;
    }

    private static void pickDay(Activity query, int year, int month, int day) {
        // Opens the date dialog, whose view holds three NumberPickers in the order year, month,
        // day.
        click(query, R.id.selectDate);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup pickers = (ViewGroup) shadowOf(dialog).getView();
        ((NumberPicker) pickers.getChildAt(0)).setValue(year);
        ((NumberPicker) pickers.getChildAt(1)).setValue(month);
        ((NumberPicker) pickers.getChildAt(2)).setValue(day);
        // Confirming applies the chosen day; callers then wait for the list.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static View firstRow(ListView list, String what) {
        // Waits for exactly one entry, then builds that row afresh from the adapter, which works
        // before the list has laid out any children.
        waitUntil(what, () -> list.getAdapter().getCount() == 1);
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void recordingOfADayIsListedDownloadedPlayedAndRemembered() throws Exception {
        // The name carries the day and time, 1 May 2024 at 09:30:00; the clip is 100 KiB.
        byte[] clip = card("20240501093000.mp4", 100 * 1024);
        P2PVideoActivity live = liveView("13900000901", "IPC0009001");
        click(live, R.id.p2p_sd_record_tv);
        Activity query = open(live);
        // The screen opens on today, which has no recording, so the empty-list text shows.
        waitUntil("today's empty list", () -> query.findViewById(R.id.have_video_tv).getVisibility() == View.VISIBLE);
        assertTrue(screen(query).contains(text(query, R.string.no_recordings)));

        pickDay(query, 2024, 5, 1);
        View row = firstRow((ListView) query.findViewById(R.id.sdcard_lv), "the recording of 1 May 2024");
        assertEquals(View.GONE, query.findViewById(R.id.have_video_tv).getVisibility());
        // The row shows hours and minutes taken from the file name.
        assertEquals("09:30", ((TextView) row.findViewById(R.id.text1)).getText().toString());
        row.findViewById(R.id.play).performClick();
        Activity player = open(query);
        // The player is given the local path of the download before the download has completed.
        File file = new File(player.getIntent().getStringExtra("videoPath"));
        waitUntil("the download", () -> QuerySDcardActivity.downComplete);
        assertArrayEquals(clip, Files.readAllBytes(file.toPath()));
        // The database key joins the camera id and the file name.
        assertNotNull(DBManager.getInstance(query).queryDownedMp4("IPC000900120240501093000.mp4"));
        VideoView video = (VideoView) player.findViewById(R.id.video_view);
        waitUntil("playback", () -> file.getPath().equals(shadowOf(video).getVideoPath()));

        // Cutting the local copy to three bytes makes it differ from the card's clip.
        Files.write(file.toPath(), new byte[3]);
        Thread.sleep(4000); // the play button ignores a second tap within 4 s
        row.findViewById(R.id.play).performClick();
        open(query);
        // The second tap must fetch the clip again rather than play the broken copy, which the
        // byte comparison below proves.
        waitUntil("a broken copy downloaded again", () -> QuerySDcardActivity.downComplete);
        assertArrayEquals(clip, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void dayIsSearchedAgainWhenTheCardComesBack() throws Exception {
        card("20240502080000.mp4", 1024);
        // Both clips share one card folder: 2 May at 08:00 and 3 May at 09:00.
        String card = System.getProperty("camera.sdcard");
        Files.write(new File(card, "20240503090000.mp4").toPath(), new byte[1024]);
        P2PVideoActivity live = liveView("13900000905", "IPC0009005");
        // The card is taken away after live view has connected, so the first search finds nothing.
        System.clearProperty("camera.sdcard");
        click(live, R.id.p2p_sd_record_tv);
        Activity query = open(live);
        waitUntil("the no-data message", () -> {
            // Moves Robolectric's clock on by 50 ms per poll, so work scheduled on it comes due
            // while the test waits.
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            return text(query, R.string.quary_no_data).equals(toast());
        });
        // The card returns before the search for 2 May.
        System.setProperty("camera.sdcard", card);
        pickDay(query, 2024, 5, 2);
        ListView list = (ListView) query.findViewById(R.id.sdcard_lv);
        assertEquals("08:00", ((TextView) firstRow(list, "the recording of 2 May").findViewById(R.id.text1)).getText().toString());

        // Taken away again so the search for the tapped day finds nothing at first.
        System.clearProperty("camera.sdcard");
        RecyclerView days = (RecyclerView) query.findViewById(R.id.recycleView);
        // Position 2 of the day strip is expected to be 3 May.
        waitUntil("the days of May", () -> days.findViewHolderForAdapterPosition(2) != null);
        days.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.currentDay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The card returns only after the tap, so the recording of 3 May can appear only if the
        // screen searches again.
        System.setProperty("camera.sdcard", card);
        waitUntil("the recording of 3 May", () -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            return list.getAdapter().getCount() == 1 && "09:00".contentEquals(
                    ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text1)).getText());
        });
    }

    @Test
    public void recordingsOpenedBeforeTheVideoConnectsCloseTheirOwnConnection() throws Exception {
        card("20240504080000.mp4", 1024);
        RadioPageActivity home = cameraList("13900000906", "IPC0009006");
        P2PVideoActivity live;
        Activity query;
        // The recordings screen is thus opened while live view is still waiting for its
        // connection.
        synchronized (Camera.class) { // the camera answers once both screens are open
            live = (P2PVideoActivity) open(home);
            click(live, R.id.p2p_sd_record_tv);
            query = open(live);
        }
        waitUntil("both connected", () -> live.getIsDeviceConnected() && query.findViewById(R.id.have_video_tv).getVisibility() == View.VISIBLE);
        // Number of open connections while both screens are connected.
        int connections = Camera.connections();
        // Destroying the recordings screen, the last one opened, must close its own connection and
        // leave live view's open.
        opened.remove(opened.size() - 1).pause().stop().destroy();
        assertEquals(connections - 1, Camera.connections());
    }

    @Test
    public void leavingThePlayerBeforeTheEndStopsTheDownload() throws Exception {
        // 32 MiB, so the download is still running when the player is left.
        card("20240502080000.mp4", 32 << 20);
        P2PVideoActivity live = liveView("13900000902", "IPC0009002");
        click(live, R.id.p2p_sd_record_tv);
        Activity query = open(live);
        pickDay(query, 2024, 5, 2);
        firstRow((ListView) query.findViewById(R.id.sdcard_lv), "the recording of 2 May 2024").findViewById(R.id.play).performClick();
        // Peeks without consuming, so open below still starts the player from this intent.
        Intent playing = shadowOf(query).peekNextStartedActivityForResult().intent;
        File file = new File(playing.getStringExtra("videoPath"));
        // The download is written to the path plus ".tmp" until it finishes.
        File part = new File(file.getPath() + ".tmp");
        Activity player = open(query);
        waitUntil("the first part", () -> part.length() > 0);

        click(player, R.id.back);
        // Back must set RESULT_OK before the player is destroyed.
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        opened.remove(opened.size() - 1).pause().stop().destroy();
        // Once the player is gone the audio mode must be back to normal.
        assertEquals(AudioManager.MODE_NORMAL, ((AudioManager) player.getSystemService(Activity.AUDIO_SERVICE)).getMode());
        // Hands the player's result to the recordings screen as the framework would.
        shadowOf(query).receiveResult(playing, Activity.RESULT_OK, null);
        // Gives the stopped download half a second to remove its files.
        Thread.sleep(500);
        assertFalse(part.exists());
        assertFalse(file.exists());
        // The static flag stays false because the download never completed.
        assertFalse(QuerySDcardActivity.downComplete);
    }

    @Test
    public void downloadedClipPlaysAgainAfterItsEndAndNotOnceThePlayerIsLeft() throws Exception {
        File clip = File.createTempFile("clip", ".mp4");
        clip.deleteOnExit();
        // Registers the temporary file as a 1000 ms clip for the shadow player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        // Collects every player in creation order; EMULATE makes calls in a wrong state react as a
        // device would instead of being ignored.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(player);
        });
        // Marks the download as done so the player starts playback without waiting for one.
        QuerySDcardActivity.downComplete = true;
        Intent intent = new Intent().putExtra("videoPath", clip.getPath());
        ActivityController<PlayMp4Activity> mp4 = Robolectric.buildActivity(PlayMp4Activity.class, intent).setup();
        opened.add(mp4);
        waitUntil("playback", () -> !players.isEmpty() && players.get(0).isPlaying());
        // The progress timer is held where it reads the position until the clip's end has released the player.
        CountDownLatch ended = new CountDownLatch(1);
        List<Thread> timer = new CopyOnWriteArrayList<>();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        PrintStream log = ShadowLog.stream;
        // Log lines go to this stream: the first one mentioning mp.getCurrentPosition blocks its
        // thread until the clip's end is signalled, and any exception that later kills that thread
        // is collected.
        ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String line) {
                if (line.contains("mp.getCurrentPosition") && timer.isEmpty()) {
                    timer.add(Thread.currentThread());
                    Thread.currentThread().setUncaughtExceptionHandler((t, e) -> crashes.add(e));
                    try {
                        ended.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        };
        try {
            waitUntil("the progress timer", () -> !timer.isEmpty());
            // Fires the end of playback while the timer thread is held before reading the
            // position.
            shadowOf(players.get(0)).invokeCompletionListener();
            ended.countDown();
            // Waits up to 10 s for that thread, so an exception it throws once released is
            // collected before the check.
            timer.get(0).join(10000);
        } finally {
            ShadowLog.stream = log;
        }
        assertTrue(crashes.isEmpty());
        // Pausing after the end replays the clip with a new player, the second one created.
        click(mp4.get(), R.id.pause);
        assertEquals(2, players.size());
        assertTrue(players.get(1).isPlaying());

        // Left within the second between the download's end and the playback: no player is made.
        Robolectric.buildActivity(PlayMp4Activity.class, intent).setup().pause().stop().destroy();
        // Waits past the one-second delay and runs queued main-looper work, so a delayed start
        // would have happened by now.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, players.size());
    }

    @Test
    public void alarmClipsOfTheMonthAreListedDownloadedAndPlayed() throws Exception {
        // Named after today's date with time 000001, so the clip falls in the current month.
        String name = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + "000001.mp4";
        byte[] clip = card(name, 150 * 1024);
        P2PVideoActivity live = liveView("13900000903", "IPC0009003");
        click(live, R.id.p2p_alarm_history_tv);
        Activity alarms = open(live);
        assertTrue(alarms instanceof AlarmHistoryActivity);
        View row = firstRow((ListView) alarms.findViewById(R.id.alarm_history_lv), "the month's alarm clips");
        assertEquals(name, ((TextView) row.findViewById(R.id.history_action_tv)).getText().toString());
        // The date column ends with the time taken from the name, 00:00:01.
        assertTrue(((TextView) row.findViewById(R.id.history_date_tv)).getText().toString().endsWith(" 00:00:01"));

        row.findViewById(R.id.history_share_tv).performClick();
        // Share opens a dialog whose download entry copies the clip to the phone.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.history_alarm_download).performClick();
        // The copy is expected under external storage, in the app's storage folder, Playback,
        // under the clip's own name.
        File file = new File(Environment.getExternalStorageDirectory(), ConstantInfo.STORAGE_NAME + "/Playback/" + name);
        // Equal length ends the wait once the copy is whole; the bytes are compared next.
        waitUntil("the clip on the phone", () -> file.length() == clip.length);
        assertArrayEquals(clip, Files.readAllBytes(file.toPath()));

        row.findViewById(R.id.history_alarm_play).performClick();
        Activity player = open(alarms);
        assertTrue(player instanceof PLVideoViewActivity);
        assertEquals(file.getPath(), shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoPath());
    }

    @Test
    public void snapshotOfLiveViewIsAmongThePicturesGroupedByDayAndCanBeDeleted() throws Exception {
        Date now = new Date();
        P2PVideoActivity live = liveView("13900000904", "IPC0009004");
        // The loading image hides once video shows, after which the snapshot has a frame to
        // capture.
        waitUntil("the video", () -> live.findViewById(R.id.p2p_loading_iv).getVisibility() == View.GONE);
        click(live, R.id.capture_tv);
        waitUntil("the snapshot message", () -> text(live, R.string.catch_pic_success).equals(toast()));
        TestGLSurfaceView video = (TestGLSurfaceView) live.findViewById(R.id.p2p_gl_view);
        // Robolectric runs no GL thread: draw the frame the view asked for, as that thread would.
        video.renderer.onSurfaceChanged(null, 320, 240);
        video.renderer.onDrawFrame(null);
        // The snapshot is expected in the Onecam folder of external storage, as its only file.
        File dir = new File(Environment.getExternalStorageDirectory(), "Onecam");
        File[] taken = dir.listFiles();
        assertEquals(1, taken.length);
        File snapshot = taken[0];
        // Adds a picture dated 1 May 2024 and a file that is not a picture.
        Files.write(new File(dir, "20240501120000.jpg").toPath(), new byte[]{4, 5, 6});
        Files.write(new File(dir, "notes.txt").toPath(), new byte[]{7});

        // The home screen is opened and switched to page 2, the pictures tab.
        Activity home = launch(RadioPageActivity.class, null);
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(2);
        RecyclerView pictures = (RecyclerView) home.findViewById(R.id.pic_recycler);
        // Waits for three items with their views laid out; the loop below keeps those that carry a
        // date heading.
        waitUntil("the pictures", () -> pictures.getAdapter().getItemCount() == 3 && pictures.getChildCount() == 3);

        List<String> days = new ArrayList<>();
        View today = null;
        for (int i = 0; i < 3; i++) {
            View item = pictures.findViewHolderForAdapterPosition(i).itemView;
            TextView day = (TextView) item.findViewById(R.id.item_date);
            // Items with no date text are skipped.
            if (day != null && day.length() > 0) {
                days.add(day.getText().toString());
                // The item whose heading begins with the current year is the one tapped below.
                if (day.getText().toString().startsWith(new SimpleDateFormat("yyyy", Locale.US).format(now))) {
                    today = item;
                }
            }
        }
        assertTrue(days.contains("2024" + text(home, R.string.year) + "05" + text(home, R.string.month) + "01" + text(home, R.string.day)));
        // Exactly two headings, one per day that has a picture; the text file adds none.
        assertEquals(2, days.size());

        // The item found above must open OrignActivity for the snapshot.
        today.performClick();
        Activity picture = open(home);
        assertTrue(picture instanceof OrignActivity);
        click(picture, R.id.orgin_delete);
        // Confirming deletion must remove the snapshot file and close the picture screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the picture deleted", () -> !snapshot.exists());
        assertTrue(picture.isFinishing());
    }
}
