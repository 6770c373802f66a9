/*
 * Drives the ZRT P2P API end to end as an app would. Each test creates a StandInCamera or
 * StandInStation under a uid, wraps a P2PCamera or P2PStation for the same uid in a ZRTAPI, calls
 * init, and then checks commands, streams and status queries. Video, audio and connection errors
 * land in the shared callback fields, which tests poll with waitUntil rather than reading them
 * right after startStream. The @After hook deinitializes only the ZRTAPI held in api, so any other
 * instance a test opens is closed by that test. Camera commands answer 0 on success and -1 without
 * a session, and queries answer null.
 */
package com.dalvevel.tony.smarthouse;

import static com.dalvevel.tony.smarthouse.AppTestBase.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvodor.zrt.app.MyApplication;
import com.solvodor.zrt.p2p.OnConnectedError;
import com.solvodor.zrt.p2p.OnReceiveAudioData;
import com.solvodor.zrt.p2p.OnReceiveVideoData;
import com.solvodor.zrt.p2p.ZRTAPI;
import com.solvodor.zrt.p2p.bean.CameraInfo;
import com.solvodor.zrt.p2p.bean.CameraInfos;
import com.solvodor.zrt.p2p.bean.ListEventResp;
import com.solvodor.zrt.p2p.bean.PirSensor;
import com.solvodor.zrt.p2p.bean.VideoResolution;
import com.solvodor.zrt.p2p.impl.P2PStatus;
import com.solvodor.zrt.p2p.impl.StreamMode;
import com.solvodor.zrt.p2p.impl.tutk.P2PCamera;
import com.solvodor.zrt.p2p.impl.tutk.P2PStation;
import com.tutk.IOTC.StandInCamera;
import com.tutk.IOTC.StandInStation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** The ZRT P2P library over the TUTK stand-in, as a caller uses it; each test prints what came back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class ZrtP2PTest {

    /**
     * Each test starts these counters at zero, since JUnit creates a new instance of the class for
     * every test method; the playback check relies on this.
     */
    private final AtomicInteger videoFrames = new AtomicInteger();
    private final AtomicInteger audioBytes = new AtomicInteger();
    /**
     * Only the first len bytes are kept, so the check sees exactly what the first frame carried.
     */
    private final AtomicReference<byte[]> firstVideo = new AtomicReference<>();
    /**
     * Holds the latest error as "code message", overwriting any earlier one; null means the
     * listener never fired, which the stream tests assert.
     */
    private final AtomicReference<String> error = new AtomicReference<>();
    // ZRTAPI holds its callbacks weakly: the caller keeps them.
    private final OnReceiveVideoData video = (buf, len, info) -> {
        // getAndIncrement returns the count before this frame, so only the very first frame (count
        // 0) is copied; the second frame sees 1 and is only counted.
        if (videoFrames.getAndIncrement() == 0) {
            firstVideo.set(Arrays.copyOf(buf, len));
        }
    };
    /**
     * Adds len for each packet, so the total is in bytes, not packets.
     */
    private final OnReceiveAudioData audio = (buf, len, info) -> audioBytes.addAndGet(len);
    private final OnConnectedError onError = (code, msg) -> error.set(code + " " + msg);
    private ZRTAPI api;

    @After
    public void close() {
        if (api != null) {
            // deinitialize must return true even where init failed or deinitialize already ran.
            // The wrong-uid test leaves a never-connected API here, and the password test calls
            // deinitialize twice.
            assertTrue(api.deinitialize());
        }
    }

    @Test
    public void cameraStreamsFramesAndTalks() {
        // The camera has to exist under the uid before init, or init fails as in the wrong-uid
        // test.
        StandInCamera cam = new StandInCamera("ZRT-LIVE-1");
        api = new ZRTAPI(new P2PCamera("ZRT-LIVE-1", StreamMode.REALSTREAM), audio, video);
        assertTrue(api.init());
        // Registered before startStream so that a loss during streaming is recorded.
        api.setOnConnectedErrorListener(onError);
        assertEquals(0, api.startStream(true));
        // Waits for at least five video frames and some audio, since neither is there yet when
        // startStream returns.
        waitUntil("video and audio frames", () -> videoFrames.get() >= 5 && audioBytes.get() > 0);
        assertEquals(0x67, firstVideo.get()[4]);
        assertEquals(0, api.sendAudioData(new byte[640], 640, new byte[16], 0));
        // Checked with no wait, so the talk bytes must reach the camera before sendAudioData
        // returns, and the 640-byte buffer must arrive whole.
        assertEquals(640, cam.getSpeakerBytes());
        System.out.println("video frames " + videoFrames.get() + ", audio bytes " + audioBytes.get()
                + ", talk bytes the camera got " + cam.getSpeakerBytes());
        api.stopStream();
        // Once the stream is stopped, talking back fails with -1.
        assertEquals(-1, api.sendAudioData(new byte[640], 640, new byte[16], 0));
        // A deliberate stop reports no connection error.
        assertNull(error.get());
    }

    @Test
    public void cameraTakesItsPasswordAndDeinitializeEndsInInitial() {
        // The camera now demands this password, so init succeeds only because the four-argument
        // P2PCamera passes the matching one.
        new StandInCamera("ZRT-PWD-1").password = "246810";
        P2PCamera p2p = new P2PCamera("ZRT-PWD-1", StreamMode.REALSTREAM, "admin", "246810");
        api = new ZRTAPI(p2p, audio, video);
        assertTrue(api.init());
        // A command answering 0 shows that the password-protected session works.
        assertEquals(0, api.setPlayVolume(40));
        assertTrue(api.deinitialize());
        // After deinitialize the P2PCamera is back in INITIAL, and the @After hook then
        // deinitializes it a second time.
        assertEquals(P2PStatus.INITIAL, p2p.getStatus());
    }

    @Test
    public void cameraAnswersCommandsFromItsState() {
        StandInCamera cam = new StandInCamera("ZRT-CMD-1");
        // Seeded before init, so getCameraInfo must report the camera's own values.
        cam.settings.mcuVersion = "2.1.0.3";
        cam.settings.batcap = 77;
        api = new ZRTAPI(new P2PCamera("ZRT-CMD-1", StreamMode.REALSTREAM), audio, video);
        assertTrue(api.init());

        // Each setter answers 0 and its getter reads the camera's new state back; the boolean flip
        // and IR-cut setters read back as 1.
        assertEquals(0, api.setPirStatus(true, 3));
        PirSensor pir = api.getPirStatus();
        assertTrue(pir.pir_on);
        assertEquals(3, pir.pir_strength);
        assertEquals(0, api.setPlayVolume(80));
        assertEquals(80, api.getPlayVolume());
        assertEquals(0, api.setVideoFrameRate(VideoResolution.HIGHT));
        assertEquals(VideoResolution.HIGHT, api.getVideoFrameRate());
        assertEquals(0, api.setVideoFlip(true));
        assertEquals(1, api.getVideoFlip());
        assertEquals(0, api.setIRCUT(true));
        assertEquals(1, api.getIRCUT());
        CameraInfos infos = api.getCameraInfo();
        assertEquals("2.1.0.3", infos.mcuV);
        assertEquals(77, infos.batcap);

        // now is taken before the motion event, so the event's time must fall within 2000 ms of
        // it.
        long now = System.currentTimeMillis();
        assertTrue(cam.detectMotion());
        // A window of 60 s on either side of now, from now-60000 to now+60000, holds exactly the
        // one event.
        ListEventResp events = api.getRecordFiles(now - 60000, now + 60000);
        assertEquals(1, events.count);
        assertTrue(events.endflag);
        long eventTime = events.stEvent[0].utctime.getTimeInMillis();
        assertTrue(Math.abs(eventTime - now) < 2000);
        System.out.println("pir on=" + pir.pir_on + " strength=" + pir.pir_strength + ", volume "
                + api.getPlayVolume() + ", mcu " + infos.mcuV + ", event at " + eventTime);
        // A window that ends 60 s before now leaves the event out, which shows the listing filters
        // by time instead of returning everything.
        assertEquals(0, api.getRecordFiles(now - 120000, now - 60000).count);

        // Playing the event back streams the recording.
        ZRTAPI playback = new ZRTAPI(new P2PCamera("ZRT-CMD-1", eventTime), audio, video);
        assertTrue(playback.init());
        assertEquals(0, playback.startStream(false));
        waitUntil("recorded frames", () -> videoFrames.get() >= 3);
        // Closed here because the @After hook only deinitializes api.
        assertTrue(playback.deinitialize());
    }

    @Test
    public void stationListsWakesAndDeletesCameras() {
        StandInCamera cam = new StandInCamera("ZRT-SCAM-1");
        StandInStation st = new StandInStation("ZRT-ST-1");
        // Paired first, then taken offline, so the station lists the camera as OFFLINE.
        st.pair(cam);
        cam.goOffline();
        P2PStation station = new P2PStation("ZRT-ST-1");
        // A station is given no audio or video callbacks.
        api = new ZRTAPI(station, null, null);
        assertTrue(api.init());

        List<CameraInfo> cams = api.getCameraStatusByStation();
        assertEquals(1, cams.size());
        assertEquals("ZRT-SCAM-1", cams.get(0).uid);
        assertEquals(CameraInfo.CameraStatus.OFFLINE, cams.get(0).status);
        // Station calls answer 1 for a paired uid and 0 for an unknown one, unlike the 0/-1 of
        // camera commands.
        assertEquals(1, api.wakeUpCamera("ZRT-SCAM-1"));
        assertEquals(CameraInfo.CameraStatus.ONLINE, api.getCameraStatusByStation().get(0).status);
        assertEquals(0, api.wakeUpCamera("ZRT-NONE"));
        assertEquals(1, api.deleteCamera("ZRT-SCAM-1"));
        assertTrue(api.getCameraStatusByStation().isEmpty());
        System.out.println("station cameras before delete: " + cams.get(0).uid + " " + cams.get(0).status);
        // A deinitialized station connects again on the next init.
        assertTrue(api.deinitialize());
        // The same P2PStation is reused after deinitialize, and the empty list shows that the
        // deletion lasted on the station, not only in the old session.
        api = new ZRTAPI(station, null, null);
        assertTrue(api.init());
        assertTrue(api.getCameraStatusByStation().isEmpty());
    }

    @Test
    public void wrongUidAndLostSessionTakeTheErrorPaths() {
        // No StandInCamera has this uid, so init fails.
        api = new ZRTAPI(new P2PCamera("ZRT-NOBODY", StreamMode.REALSTREAM), audio, video);
        assertFalse(api.init());
        // Without a session, commands answer -1 and queries answer null.
        assertEquals(-1, api.setPirStatus(true, 1));
        assertNull(api.getPirStatus());
        // Not stored in api, so the @After hook never touches it; it never connected.
        assertFalse(new ZRTAPI(new P2PStation("ZRT-NOSTATION"), null, null).init());
        // Failed attempts give their session ids back.
        assertFalse(new ZRTAPI(new P2PCamera("ZRT-NOBODY", StreamMode.REALSTREAM), audio, video).init());

        StandInCamera cam = new StandInCamera("ZRT-LOST-1");
        // Kept local because api already holds the failed instance that the @After hook closes.
        ZRTAPI live = new ZRTAPI(new P2PCamera("ZRT-LOST-1", StreamMode.REALSTREAM), audio, video);
        assertTrue(live.init());
        live.setOnConnectedErrorListener(onError);
        assertEquals(0, live.startStream(true));
        waitUntil("video frames", () -> videoFrames.get() > 0);
        // Taking the camera offline in the middle of the stream must raise the connection error.
        cam.goOffline();
        waitUntil("the connection error", () -> error.get() != null);
        assertNull(live.getPirStatus());
        assertTrue(live.deinitialize());
        // Init fails again because the camera is still offline, and startStream on the
        // uninitialized API answers -1.
        assertFalse(live.init());
        assertEquals(-1, live.startStream(true));
    }
}
