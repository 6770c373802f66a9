/*
 * Drives the ZRT library's viewer-side camera and station classes through ZRTAPI against
 * in-process StandInStreamer and StandInStation peers. It checks live video, camera commands,
 * record lists, station camera management and the failure paths. Each test builds its own peer
 * under a distinct numeric id, because the Viewer singleton and its sessions outlive a single
 * test. Callbacks and session changes arrive on other threads, so results are awaited through
 * waitUntil, often by matching ShadowLog messages.
 */
package com.dalvevel.tony.smarthouse;

import static com.dalvevel.tony.smarthouse.AppTestBase.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvodor.zrt.app.MyApplication;
import com.solvodor.zrt.p2p.OnReceiveAudioData;
import com.solvodor.zrt.p2p.OnReceiveVideoData;
import com.solvodor.zrt.p2p.ZRTAPI;
import com.solvodor.zrt.p2p.bean.CameraInfo;
import com.solvodor.zrt.p2p.bean.ListEventResp;
import com.solvodor.zrt.p2p.bean.PirSensor;
import com.solvodor.zrt.p2p.impl.StreamMode;
import com.solvodor.zrt.p2p.impl.zhongyun.MyViewerInitHelper;
import com.solvodor.zrt.p2p.impl.zhongyun.ViewerCamera;
import com.solvodor.zrt.p2p.impl.zhongyun.ViewerStation;
import com.taltavik.rvs.jni.StandInStation;
import com.taltavik.rvs.jni.StandInStreamer;
import com.taltavik.rvs.viewer.Media;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.bean.MediaDataDesc;
import com.taltavik.rvs.viewer.bean.RecordFileInfo;
import com.taltavik.rvs.viewer.callback.RecordFileDeleteListener;
import com.taltavik.rvs.viewer.callback.RecordFileListCallback;
import com.taltavik.rvs.viewer.constant.RvsRecordType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The ZRT library's Rvs viewer path (ViewerCamera, ViewerStation) over the Rvs stand-in, as a caller uses it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class RvsViewerTest {

    // ZRTAPI holds its callbacks weakly: the caller keeps them.
    private final OnReceiveAudioData audio = (buf, len, info) -> { };
    /**
     * Both handlers do nothing: frames are read straight from Media, so these exist only to
     * satisfy ZRTAPI.
     */
    private final OnReceiveVideoData video = (buf, len, info) -> { };

    @Test
    public void cameraStreamsAnswersCommandsAndListsRecords() {
        StandInStreamer cam = new StandInStreamer(310001L, "admin", "888888");
        // Rounds down to whole seconds, for example 1700000123456 becomes 1700000123000. The
        // record query passes its times through a seconds-only format, and the event time is then
        // compared exactly.
        long now = System.currentTimeMillis() / 1000 * 1000;
        // The record lies one minute back, inside the two-minute window that both record queries
        // use.
        cam.addRecord("rec-310001", 0, RvsRecordType.ALARM, now - 60000, 10);
        ViewerCamera camera = new ViewerCamera("310001", StreamMode.REALSTREAM);
        ZRTAPI api = new ZRTAPI(camera, audio, video);
        assertTrue(api.init());

        Media media = Viewer.getViewer().getMedia();
        // The stream is opened on the shared Media object and only works because init has
        // connected the session.
        long stream = media.openLiveStream(310001L, 0, 0, 0);
        MediaDataDesc desc = media.getStreamDesc(stream);
        assertEquals(StandInStreamer.WIDTH, desc.getVideoWidth());
        byte[] frame = new byte[65536];
        // Frames arrive asynchronously, so the read is retried until a call reports a non-empty
        // frame.
        waitUntil("a video frame", () -> media.getVideoData(stream, frame).getDataLength() > 0);
        assertEquals(0x67, frame[4]);
        // The luma plane is width by height, and each chroma plane is a quarter of that. For
        // 640×480 that gives 307200 bytes and 76800 bytes; uv.clone supplies the second chroma
        // buffer of the same size.
        byte[] y = new byte[desc.getVideoWidth() * desc.getVideoHeight()];
        byte[] uv = new byte[y.length / 4];
        waitUntil("a decoded picture", () -> media.getVideoDecodedData(stream, y, uv, uv.clone()) > 0);
        // Closed before the commands so the session carries only control traffic from here on.
        media.closeStream(stream);

        assertEquals(0, api.setPlayVolume(35));
        assertEquals(35, api.getPlayVolume());
        assertEquals(0, api.setPirStatus(true, 2));
        PirSensor pir = api.getPirStatus();
        assertTrue(pir.pir_on);
        assertEquals(2, pir.pir_strength);
        // Queries the same two minutes up to now, so exactly the one alarm record is expected.
        ListEventResp events = api.getRecordFiles(now - 120000, now);
        assertEquals(1, events.count);
        assertEquals(now - 60000, events.stEvent[0].utctime.getTimeInMillis());

        AtomicReference<RecordFileInfo[]> files = new AtomicReference<>();
        RecordFileListCallback listed = (req, total, count, list) -> files.set(list);
        RecordFileDeleteListener deleted = (req, ok) -> { };
        // The callbacks are registered before the request so the list cannot arrive unheard, and
        // they are removed once it is in.
        media.setRecordFilesCallback(listed, deleted);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        media.requestStreamerRecordFiles(310001L, 0, 0, 10, f.format(new Date(now - 120000)), f.format(new Date(now)),
                RvsRecordType.ALARM);
        waitUntil("the record list", () -> files.get() != null);
        media.removeRecordFilesCallback(listed, deleted);
        assertEquals("rec-310001", files.get()[0].getFileName());
        System.out.println("Rvs camera: frame of " + frame.length + " bytes, volume " + api.getPlayVolume() + ", pir "
                + pir.pir_strength + ", event at " + events.stEvent[0].utctime.getTimeInMillis() + ", record "
                + files.get()[0].getFileName());
        assertTrue(api.deinitialize());
        // After deinitialize no session is left, and getPlayVolume reports -1.
        assertEquals(-1, api.getPlayVolume());
        // The camera connects again on a later init.
        api = new ZRTAPI(camera, audio, video);
        assertTrue(api.init());
        // The value 35 was kept by the peer, so reading it back proves the reconnection reached
        // the same camera.
        assertEquals(35, api.getPlayVolume());
        assertTrue(api.deinitialize());
        // ZRTAPI.deinitialize leaves the ViewerCamera's own resources, so they are released
        // separately.
        assertTrue(camera.deinitialize());
    }

    @Test
    public void aHelperMadeAfterTheFirstLogsOut() {
        new StandInStreamer(310031L, "admin", "888888");
        ZRTAPI api = new ZRTAPI(new ViewerCamera("310031", StreamMode.NOSTREAM), audio, video);
        assertTrue(api.init());
        assertTrue(api.deinitialize());
        // A second helper's logout drops the shared login that the first session used.
        new MyViewerInitHelper(RuntimeEnvironment.getApplication()).logout();
        // Clears older log entries so that only a "connected" written after this new login can
        // satisfy the wait.
        ShadowLog.clear();
        MyViewerInitHelper.getInstance(null).login();
        waitUntil("the new login", () -> ShadowLog.getLogsForTag("BaseViewer").stream()
                .anyMatch(l -> "connected".equals(l.msg)));
        api = new ZRTAPI(new ViewerCamera("310031", StreamMode.NOSTREAM), audio, video);
        assertTrue(api.init());
        assertEquals(0, api.setPlayVolume(20));
        assertTrue(api.deinitialize());
    }

    @Test
    public void stationListsWakesAndDeletesCameras() {
        StandInStreamer cam = new StandInStreamer(310011L, "admin", "888888");
        StandInStation st = new StandInStation(310012L, "admin", "888888");
        st.pair(cam);
        // Goes offline after pairing so the station still lists the camera, but as OFFLINE.
        cam.goOffline();
        ViewerStation station = new ViewerStation("310012");
        ZRTAPI api = new ZRTAPI(station, null, null);
        assertTrue(api.init());

        List<CameraInfo> cams = api.getCameraStatusByStation();
        assertEquals(1, cams.size());
        assertEquals("310011", cams.get(0).uid);
        assertEquals(CameraInfo.CameraStatus.OFFLINE, cams.get(0).status);
        // wakeUpCamera returns 1 for a camera paired with the station and 0 for an unknown uid.
        assertEquals(1, api.wakeUpCamera("310011"));
        assertEquals(CameraInfo.CameraStatus.ONLINE, api.getCameraStatusByStation().get(0).status);
        assertEquals(0, api.wakeUpCamera("319998"));
        assertEquals(1, api.deleteCamera("310011"));
        // The deletion persists in the station, so every later listing, even after reconnects,
        // stays empty.
        assertTrue(api.getCameraStatusByStation().isEmpty());
        System.out.println("Rvs station: " + cams.get(0).uid + " " + cams.get(0).status + ", woken and deleted");
        // A dropped session and a deinitialize are both connected again by a later init.
        st.goOffline();
        waitUntil("the dropped session", () -> ShadowLog.getLogsForTag("ViewerStation").stream()
                .anyMatch(l -> "rvsSessionDisconnected : 310012".equals(l.msg)));
        st.goOnline();
        // init on the same ZRTAPI reconnects after the dropped session, without a deinitialize in
        // between.
        assertTrue(api.init());
        assertTrue(api.getCameraStatusByStation().isEmpty());
        assertTrue(api.deinitialize());
        api = new ZRTAPI(station, null, null);
        assertTrue(api.init());
        assertTrue(api.getCameraStatusByStation().isEmpty());
        assertTrue(api.deinitialize());
        assertTrue(station.deinitialize());
    }

    @Test
    public void unknownIdWrongPasswordAndLostSessionTakeTheErrorPaths() throws InterruptedException {
        assertFalse(new ZRTAPI(new ViewerCamera("319999", StreamMode.REALSTREAM), audio, video).init());
        // A non-numeric id fails init as well as an unknown numeric one does.
        assertFalse(new ZRTAPI(new ViewerStation("not-a-cid"), null, null).init());

        new StandInStreamer(310021L, "admin", "888888");
        ZRTAPI wrong = new ZRTAPI(new ViewerCamera("310021", StreamMode.REALSTREAM, "admin", "bad"), audio, video);
        AtomicReference<Boolean> result = new AtomicReference<>();
        // init blocks while the password is refused, so it runs on its own thread. The test thread
        // then ends it with deinitialize and joins, which makes init return false.
        Thread connecting = new Thread(() -> result.set(wrong.init()));
        connecting.start();
        waitUntil("the password error", () -> ShadowLog.getLogsForTag("ViewerCamera").stream()
                .anyMatch(l -> "USRNAME_PWD_ERR".equals(l.msg)));
        assertTrue(wrong.deinitialize());
        connecting.join();
        assertFalse(result.get());

        StandInStreamer cam = new StandInStreamer(310022L, "admin", "888888");
        ZRTAPI api = new ZRTAPI(new ViewerCamera("310022", StreamMode.NOSTREAM), audio, video);
        assertTrue(api.init());
        cam.goOffline();
        waitUntil("the offline state", () -> ShadowLog.getLogsForTag("ViewerCamera").stream()
                .anyMatch(l -> "rvsSessionOffLine".equals(l.msg)));
        // While offline, commands fail with -1 and queries return null.
        assertEquals(-1, api.setPlayVolume(10));
        assertNull(api.getPirStatus());
        waitUntil("the dropped session", () -> ShadowLog.getLogsForTag("ViewerCamera").stream()
                .anyMatch(l -> "rvsSessionDisconnected : 310022".equals(l.msg)));
        cam.goOnline();
        // The same ZRTAPI connects again once the camera is back online.
        assertTrue(api.init());
        assertEquals(0, api.setPlayVolume(10));
        assertTrue(api.deinitialize());
    }
}
