/*
 * Exercises the camera SDK through Device and netapi, the way the app uses them, and observes the
 * results only through the listener callbacks. Each test builds devices with device(), which
 * registers the shared Listener and records the device so disconnect() can tear it down. Calls
 * return a status code at once, while the real outcome arrives later as an event, a parameter
 * reply or a stream of data. The tests therefore pair every call with a waitUntil on the
 * listener's lists. System properties switch the camera between being online and having an SD
 * card, and they are cleared after each test.
 */
package com.dalvevel.tony.smarthouse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;
import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.camera.Camera;
import tony.netsdk.Device;
import tony.netsdk.IAVListener;
import tony.netsdk.Monitor;
import tony.netsdk.NetStruct;
import tony.netsdk.ParamListener;
import tony.netsdk.netapi;

/** The camera SDK jobs through tony.netsdk.Device and netapi, as the app calls them, against the stand-in camera. */
public class CameraTest extends AppTestBase {

    /**
     * A single listener is registered on every device in the test, so its events are keyed by
     * handle to tell the devices apart.
     */
    private final Listener listener = new Listener();
    /**
     * A copy-on-write list, so disconnect() can walk it without being disturbed by additions.
     */
    private final List<Device> devices = new CopyOnWriteArrayList<>();

    /** Collects what the SDK hands to the app's listeners. */
    private static class Listener implements IAVListener, ParamListener {
        /**
         * Each event is stored as the pair {handle, type}, so event() can match a type to one
         * device.
         */
        final List<long[]> events = new CopyOnWriteArrayList<>();
        final List<byte[]> video = new CopyOnWriteArrayList<>();
        final List<byte[]> audio = new CopyOnWriteArrayList<>();
        final List<byte[]> found = new CopyOnWriteArrayList<>();
        /**
         * Each parameter reply is stored as {type, param bytes, result code}. Tests read [1] for
         * the payload and [2] for the result.
         */
        final List<Object[]> got = new CopyOnWriteArrayList<>();
        /**
         * Only {type, result} is kept for each acknowledged set. set() checks the type of the
         * first entry.
         */
        final List<int[]> set = new CopyOnWriteArrayList<>();
        final ByteArrayOutputStream download = new ByteArrayOutputStream();

        public void VideoDataCB(long h, byte[] data) { video.add(data); }
        public void AudioDataCB(long h, byte[] data, int size) { audio.add(data); }
        public void CallBack_Event(long h, long type) { events.add(new long[]{h, type}); }
        public void SearchDevice(byte[] info, int count) { found.add(info); }
        public void setParamCB(long h, int type, int sub, int result) { set.add(new int[]{type, result}); }
        public void getParamCB(long h, int type, int sub, byte[] param, int size, int result) { got.add(new Object[]{type, param, result}); }

        public synchronized void downloadDataCB(long h, byte[] data, int size) {
            // Each chunk starts with a 16-byte header. Only the payload, whose length comes from
            // that header's pack_size, is appended, so download.size() reaches the file length
            // exactly once every chunk has arrived.
            download.write(data, 16, new NetStruct.pack_head_t(data).pack_size);
        }

        boolean event(long handle, long type) {
            return events.stream().anyMatch(e -> e[0] == handle && e[1] == type);
        }

        /**
         * Removes the reply it returns, so a later get of the same type waits for a new reply
         * instead of seeing this one again. Removing while iterating a copy-on-write list is
         * allowed because the loop walks a snapshot.
         */
        Object[] reply(int type) {
            for (Object[] r : got) {
                if ((int) r[0] == type) {
                    got.remove(r);
                    return r;
                }
            }
            return null;
        }
    }

    @After
    public void disconnect() {
        // Listeners are unregistered before destroyDev, so nothing from a device being torn down
        // reaches a listener the next test reuses.
        for (Device device : devices) {
            device.unregAVListener(listener);
            device.unregParamListener(listener);
            device.destroyDev();
        }
        // Clearing the properties returns the camera to its default behaviour for the next test,
        // whichever branch this test set.
        System.clearProperty("camera.online");
        System.clearProperty("camera.sdcard");
    }

    private Device device(String id) {
        Device device = new Device(id);
        device.regAVListener(listener);
        device.regParamListener(listener);
        devices.add(device);
        return device;
    }

    private Device online() {
        Device device = device("IPC0000001");
        // creatDev only starts the connection. The device counts as online once event 100 has
        // arrived for its handle.
        device.creatDev("123456");
        waitUntil("the camera online", () -> listener.event(device.getCameraHandle(), 100));
        return device;
    }

    private Object[] get(Device device, int type, int sub) {
        // GetParam with no buffer only sends the request. The reply comes through getParamCB and
        // is picked up by type.
        assertEquals(netapi.SDK_ERR_SUCCESS, netapi.GetParam(device.getCameraHandle(), type, sub, null, 0));
        // A one-element array lets the lambda store the reply it found, since a lambda cannot
        // assign a local variable.
        Object[][] reply = new Object[1][];
        waitUntil("the reply to " + type, () -> (reply[0] = listener.reply(type)) != null);
        return reply[0];
    }

    private void set(Device device, int type, byte[] data) {
        // Clearing first means the wait below can only be satisfied by this call's
        // acknowledgement, not by one left over from an earlier set.
        listener.set.clear();
        // The sub-type is always 1 here. A null data array is sent with length 0.
        assertEquals(netapi.SDK_ERR_SUCCESS, netapi.SetParam(device.getCameraHandle(), type, 1, data, data == null ? 0 : data.length));
        waitUntil("the camera to take " + type, () -> !listener.set.isEmpty());
        assertEquals(type, listener.set.get(0)[0]);
    }

    @Test
    public void connectsAndReportsWrongPasswordUnknownIdAndSwitchedOff() {
        Device good = online();
        assertTrue(good.isCreate());

        // A second device on the same id with a different password still returns 0 from creatDev.
        // The refusal comes only later, as event 11 on its own handle.
        Device wrong = device("IPC0000001");
        assertEquals(0, wrong.creatDev("654321"));
        waitUntil("the bound-elsewhere event", () -> listener.event(wrong.getCameraHandle(), 11));

        // An id the server does not know fails at once with a negative return, without waiting for
        // any event.
        assertTrue(device("IPC9999999").creatDev("123456") < 0);

        // With the camera set offline, creatDev gives no error either. The failure shows up as
        // event 10, and any later request on that handle returns SDK_ERR_CONN.
        System.setProperty("camera.online", "false");
        Device off = device("IPC0000001");
        off.creatDev("123456");
        waitUntil("the timeout event", () -> listener.event(off.getCameraHandle(), 10));
        assertEquals(netapi.SDK_ERR_CONN, netapi.GetParam(off.getCameraHandle(), 4098, 0, null, 0));
    }

    @Test
    public void parametersSetAreReadBack() {
        Device device = online();
        // The payload is parsed as sdk_device_info_t, and its fixed-size serial field is trimmed
        // of padding before it is compared.
        NetStruct.sdk_device_info_t info = new NetStruct.sdk_device_info_t((byte[]) get(device, 4098, 0)[1]);
        assertEquals("IPC0000001", new String(info.serial_no).trim());
        assertEquals(100, new NetStruct.sdk_status_t((byte[]) get(device, 4099, 0)[1]).battery);

        NetStruct.sdk_record_cfg_t record = new NetStruct.sdk_record_cfg_t();
        record.mode = 1;
        record.alarm_times = 15;
        byte[] data = new byte[NetStruct.sdk_record_cfg_t.structSize()];
        // The struct is serialised into a buffer of exactly structSize() bytes, and that whole
        // buffer is what SetParam sends.
        record.copt_data_to_arry(data);
        set(device, 8198, data);
        assertEquals(15, new NetStruct.sdk_record_cfg_t((byte[]) get(device, 8198, 0)[1]).alarm_times);
        // These three types take and return raw bytes unchanged, so the same four bytes are
        // expected back.
        for (int type : new int[]{8201, 8202, 8203}) {
            set(device, type, new byte[]{1, 2, 0, 1});
            assertArrayEquals(new byte[]{1, 2, 0, 1}, (byte[]) get(device, type, 0)[1]);
        }

        NetStruct.sdk_date_t date = new NetStruct.sdk_date_t();
        date.year = 2030;
        date.mon = 6;
        date.day = 15;
        date.hour = 8;
        date.tzone = 3600;
        data = new byte[NetStruct.sdk_date_t.structSize()];
        date.copt_data_to_arry(data);
        set(device, 8204, data);
        NetStruct.sdk_date_t read = new NetStruct.sdk_date_t((byte[]) get(device, 8204, 0)[1]);
        assertEquals(2030, read.year);
        assertEquals(3600, read.tzone);

        assertEquals(0, new NetStruct.sdk_progress_t((byte[]) get(device, 4101, 0)[1]).progress);
        // The same type with sub-type 3 instead of 0 gives a different progress value, so the
        // sub-type is part of what selects the answer.
        assertEquals(25, new NetStruct.sdk_progress_t((byte[]) get(device, 4101, 3)[1]).progress);
        // This type fails in the reply's result code ([2]) while GetParam itself still returned
        // success.
        assertEquals(netapi.SDK_ERR_CMD, (int) get(device, 4100, 0)[2]);
    }

    @Test
    public void lanSearchFindsTheCamera() {
        // A device with an empty id is enough for a LAN search, since the result arrives through
        // SearchDevice and not through a handle.
        Device search = device("");
        assertEquals(netapi.SDK_ERR_SUCCESS, search.searchDevice());
        waitUntil("a search result", () -> !listener.found.isEmpty());
        NetStruct.sdk_search_info_t info = new NetStruct.sdk_search_info_t(listener.found.get(0));
        assertEquals("IPC0000001", new String(info.uid).trim());
        assertEquals("123456", new String(info.sub_uid).trim());
    }

    @Test
    public void sdCardListsDownloadsAndFormats() throws Exception {
        Device device = online();
        // Before camera.sdcard is set, the disk query reports SDK_ERR_NO_DISK in its result code.
        assertEquals(netapi.SDK_ERR_NO_DISK, (int) get(device, 4118, 0)[2]);

        File card = Files.createTempDirectory("card").toFile();
        byte[] clip = new byte[100 * 1024];
        for (int i = 0; i < clip.length; i++) {
            // A repeating (i * 7) pattern instead of zeros, so the byte-for-byte comparison after
            // download catches chunks that are out of order or at the wrong offset.
            clip[i] = (byte) (i * 7);
        }
        Files.write(new File(card, "20240501093000.mp4").toPath(), clip);
        System.setProperty("camera.sdcard", card.getPath());
        // With one 100 KiB file on the card, the disk reply reports a use_space of 1.
        assertEquals(1, new NetStruct.sdk_disk_t((byte[]) get(device, 4118, 0)[1]).use_space);

        device.SearchRecordFile(device.getCameraHandle(), 2024, 5, 1, 0, 0, 0, 2024, 5, 1, 23, 59, 0);
        waitUntil("the record list", () -> listener.got.stream().anyMatch(r -> (int) r[0] == 4113));
        // The record list is a query head followed by fixed-size items. The first item starts
        // right after headSize() bytes.
        byte[] list = (byte[]) listener.reply(4113)[1];
        assertEquals(1, new NetStruct.sdk_query_head_t(list).total);
        byte[] item = new byte[NetStruct.sdk_record_item_t.structSize()];
        System.arraycopy(list, NetStruct.sdk_query_head_t.headSize(), item, 0, item.length);
        NetStruct.sdk_record_item_t record = new NetStruct.sdk_record_item_t(item);
        assertEquals("20240501093000.mp4", new String(record.name).trim());
        assertEquals(clip.length, record.itemSize);

        assertEquals(netapi.SDK_ERR_SUCCESS, netapi.DownloadFile(device.getCameraHandle(), "20240501093000.mp4"));
        // Waits on the byte count, which downloadDataCB grows only by each chunk's payload, and
        // then compares the content.
        waitUntil("the whole recording", () -> listener.download.size() == clip.length);
        assertArrayEquals(clip, listener.download.toByteArray());
        // A name that is not on the card fails at once with SDK_ERR_NO_FILE, with no callback.
        assertEquals(netapi.SDK_ERR_NO_FILE, netapi.DownloadFile(device.getCameraHandle(), "20240501000000.mp4"));

        set(device, 4117, null);
        // The set call with no data empties the card directory.
        assertEquals(0, card.list().length);
    }

    @Test
    public void monitorPlaysABacklogOfFastFramesAndRecordsNothingWhenItsFileCannotOpen() {
        AtomicInteger decoded = new AtomicInteger();
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16,
                (in, out) -> { decoded.incrementAndGet(); out.put(in); }));
        // A directory is created at the recording file's path, so the recording cannot be opened
        // as a file. setRecord(true) then leaves getRecord() false.
        new File(Environment.getExternalStorageDirectory(), "Onecam/record.h264").mkdirs();
        Monitor monitor = new Monitor(RuntimeEnvironment.getApplication(), null);
        monitor.setRecord(true);
        assertFalse(monitor.getRecord());
        monitor.start();
        // The first frame, at 1 fps, holds the decoder while the next ones, at 60 fps, queue up.
        for (int i = 0; i < 45; i++) {
            // Frame i carries i in its sequence field. Only frame 0 differs in the byte at offset
            // 31.
            monitor.VideoDataCB(0, ByteBuffer.allocate(46).order(ByteOrder.LITTLE_ENDIAN).put(3, (byte) 1).putInt(4, 10)
                    .putInt(8, i).put(31, (byte) (i == 0 ? 1 : 60)).putShort(32, (short) 320).putShort(34, (short) 240).array());
        }
        // All 45 frames must be decoded, including those that queued up while the first one held
        // the decoder.
        waitUntil("every frame decoded", () -> decoded.get() == 45);
        monitor.stop();
    }

    @Test
    public void videoAudioAndTalk() {
        Device device = online();
        assertEquals(netapi.SDK_ERR_SUCCESS, device.startVideo(Device.STREAM_MAIN_TYPE));
        waitUntil("two video frames", () -> listener.video.size() >= 2);
        // The second frame is checked, and its header is parsed as sdk_video_head_t for size and
        // frame type.
        NetStruct.sdk_video_head_t head = new NetStruct.sdk_video_head_t(listener.video.get(1));
        assertEquals(320, head.width);
        assertEquals(240, head.height);
        assertEquals(1, head.frame_type);
        assertEquals(0x67, listener.video.get(1)[36 + 4]);
        // A stream type other than the ones Device defines is refused with -1.
        assertEquals(-1, device.startVideo(5));
        device.stopVideo();

        assertEquals(netapi.SDK_ERR_SUCCESS, device.startAudio());
        waitUntil("sound", () -> !listener.audio.isEmpty());
        assertEquals(640, listener.audio.get(0).length);
        device.stopAudio();

        // Talk is checked through the camera's speaker byte count: it must grow after startTalk.
        long before = Camera.speakerBytes();
        device.startTalk();
        waitUntil("the camera to hear the phone", () -> Camera.speakerBytes() > before);
        device.stopTalk();
        // After stopTalk, sending talk data directly through netapi fails with SDK_ERR_FAILURE.
        assertEquals(netapi.SDK_ERR_FAILURE, netapi.SendTalkData(device.getCameraHandle(), new byte[640], 640));
    }
}
