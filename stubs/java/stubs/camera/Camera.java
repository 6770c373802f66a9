// Stand-in for the IP camera behind libjni_ipc (tony.netsdk.netapi), on this machine; set up by the system properties camera.id, camera.password, camera.type, camera.version, camera.sdcard (folder of recordings named yyyyMMddHHmmss...), camera.online and camera.bound.
package stubs.camera;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.function.Consumer;

import tony.netsdk.Device;
import tony.netsdk.NetStruct;
import tony.netsdk.netapi;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

public class Camera {
    private static final int CONNECT_TIMEOUT_MS = 3000;
    private static final int CARD_MB = 8000;
    private static final int CHUNK = 32 * 1024;
    private static final int FPS = 10;
    private static final Map<Integer, Integer> SETTING_SIZES = Map.of(NetStruct.SDK_PARAM_RECORD, 12, NetStruct.SDK_PARAM_MCU, 4,
            NetStruct.SDK_PARAM_MIRROR, 4, NetStruct.SDK_PARAM_IRCUT, 4);
    private static final DateTimeFormatter NAME_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "camera");
        thread.setDaemon(true);
        return thread;
    });
    private static final Map<Long, Session> sessions = new HashMap<>();
    private static final Map<Integer, byte[]> settings = new HashMap<>();
    private static long lastHandle;
    private static Device callback;
    private static Device searchCallback;
    private static long clockOffset;
    private static int tzone;
    private static String ssid = "";
    private static long talkHandle = -1;
    private static long speakerBytes;
    private static int downloadProgress = -1;
    private static int installProgress = -1;

    private static class Session {
        final long handle;
        final String user;
        final String password;
        boolean online;
        ScheduledFuture<?> video;
        ScheduledFuture<?> audio;
        Download download;

        Session(long handle, String user, String password) {
            this.handle = handle;
            this.user = user;
            this.password = password;
        }
    }

    private static class Download implements Runnable {
        final long handle;
        final byte[] bytes;
        int packNo;
        volatile boolean stopped;

        Download(long handle, byte[] bytes) {
            this.handle = handle;
            this.bytes = bytes;
        }

        @Override
        public void run() {
            if (stopped) {
                return;
            }
            int count = Math.max(1, (bytes.length + CHUNK - 1) / CHUNK);
            int size = Math.min(CHUNK, bytes.length - packNo * CHUNK);
            ByteBuffer pack = le(16 + size).putInt(0, bytes.length).putInt(4, count).putInt(8, packNo).putInt(12, size);
            System.arraycopy(bytes, packNo * CHUNK, pack.array(), 16, size);
            packNo++;
            deliver(handle, d -> d.callBackDownloadData(handle, pack.array(), pack.capacity()));
            if (!stopped && packNo < count) {
                worker.schedule(this, 5, MILLISECONDS);
            }
        }
    }

    static String id() {
        return System.getProperty("camera.id", "IPC0000001");
    }

    static String password() {
        return System.getProperty("camera.password", "123456");
    }

    static boolean on() {
        return !"false".equals(System.getProperty("camera.online"));
    }

    static File card() {
        String dir = System.getProperty("camera.sdcard");
        return dir != null && new File(dir).isDirectory() ? new File(dir) : null;
    }

    public static synchronized long speakerBytes() {
        return speakerBytes;
    }

    public static int InitLib(String conf) {
        return netapi.SDK_ERR_SUCCESS;
    }

    public static int UnInitLib() {
        return netapi.SDK_ERR_SUCCESS;
    }

    public static synchronized int SetCallBack(Object cb) {
        callback = (Device) cb;
        return netapi.SDK_ERR_SUCCESS;
    }

    public static int SearchDeviceInit() {
        return netapi.SDK_ERR_SUCCESS;
    }

    public static synchronized int SetSearchCallBack(Object cb) {
        searchCallback = (Device) cb;
        return netapi.SDK_ERR_SUCCESS;
    }

    public static synchronized int SearchDeviceUninit() {
        searchCallback = null;
        return netapi.SDK_ERR_SUCCESS;
    }

    public static int SearchDevice() {
        if (on()) {
            worker.schedule(Camera::answerSearch, 100, MILLISECONDS);
        }
        return netapi.SDK_ERR_SUCCESS;
    }

    private static void answerSearch() {
        Device target;
        ByteBuffer info = le(588);
        synchronized (Camera.class) {
            target = searchCallback;
            text(info, 0, id());
            text(info, 32, Boolean.getBoolean("camera.bound") ? "******" : password());
            text(info, 64, "IPC");
            text(info, 96, version());
            info.putInt(160, type());
            text(info, 168, InetAddress.getLoopbackAddress().getHostAddress());
            info.put(390, (byte) NetStruct.SDK_NET_MODE_WIFI_STA);
        }
        if (target != null) {
            target.CallBack_SearchDevice(info.array(), 1);
        }
    }

    public static synchronized long CreateInstance(String user, String password, String unused, int port, String uid, int overwrite) {
        if (!id().equals(uid)) {
            return netapi.SDK_ERR_FAILURE;
        }
        Session session = new Session(++lastHandle, user, password);
        sessions.put(session.handle, session);
        return session.handle;
    }

    public static synchronized int Start(long handle) {
        Session session = sessions.get(handle);
        if (session == null) {
            return netapi.SDK_ERR_FAILURE;
        }
        worker.schedule(() -> connect(session), on() ? 100 : CONNECT_TIMEOUT_MS, MILLISECONDS);
        return netapi.SDK_ERR_SUCCESS;
    }

    private static void connect(Session session) {
        long event;
        synchronized (Camera.class) {
            if (sessions.get(session.handle) != session) {
                return;
            }
            if (callback == null) {
                worker.schedule(() -> connect(session), 50, MILLISECONDS);
                return;
            }
            if (!on()) {
                event = 10;
            } else if (!"admin".equals(session.user) || !password().equals(session.password)) {
                event = 11;
            } else {
                session.online = true;
                event = 100;
            }
        }
        deliver(session.handle, d -> d.CallBack_Event(session.handle, event));
    }

    public static synchronized int DestroyInstance(long handle) {
        Session session = sessions.remove(handle);
        if (session == null) {
            return netapi.SDK_ERR_FAILURE;
        }
        cancel(session.video);
        cancel(session.audio);
        if (session.download != null) {
            session.download.stopped = true;
        }
        if (talkHandle == handle) {
            talkHandle = -1;
        }
        return netapi.SDK_ERR_SUCCESS;
    }

    public static synchronized int GetParam(long handle, int type, int sub, byte[] data, int size) {
        if (online(handle) == null) {
            return netapi.SDK_ERR_CONN;
        }
        byte[] answer;
        int result = netapi.SDK_ERR_SUCCESS;
        switch (type) {
            case NetStruct.SDK_CMD_DEVICE_INFO: {
                ByteBuffer info = le(168);
                text(info, 0, id());
                text(info, 64, "IPC");
                text(info, 96, version());
                text(info, 128, version());
                answer = info.putInt(160, type()).array();
                break;
            }
            case NetStruct.SDK_CMD_STATUS: {
                ByteBuffer status = le(68).put(0, (byte) 100).put(1, (byte) 1).put(3, (byte) 100);
                text(status, 4, ssid);
                answer = status.array();
                break;
            }
            case NetStruct.SDK_CMD_UPGRAD: {
                if (sub == NetStruct.SDK_UPGRAD_REQUEST) {
                    downloadProgress = 0;
                    installProgress = -1;
                } else if (sub == NetStruct.SDK_UPGRAD_START) {
                    installProgress = 0;
                } else if (sub == NetStruct.SDK_DOWNLOAD_PROGRESS) {
                    downloadProgress = Math.min(100, downloadProgress + 25);
                } else if (sub == NetStruct.SDK_UPGRAD_PROGRESS) {
                    installProgress = Math.min(100, installProgress + 25);
                } else if (sub == NetStruct.SDK_UPGRAD_STOP) {
                    downloadProgress = -1;
                    installProgress = -1;
                }
                answer = le(8).putInt(0, sub == NetStruct.SDK_UPGRAD_PROGRESS ? installProgress : downloadProgress).array();
                break;
            }
            case NetStruct.SDK_CMD_DISK_INFORM: {
                File card = card();
                if (card == null) {
                    result = netapi.SDK_ERR_NO_DISK;
                    answer = le(16).putInt(12, 0xff).array();
                } else {
                    long bytes = 0;
                    for (File file : card.listFiles()) {
                        bytes += file.length();
                    }
                    int used = (int) ((bytes + (1 << 20) - 1) >> 20);
                    answer = le(16).putInt(0, CARD_MB).putInt(4, CARD_MB - used).putInt(8, used).array();
                }
                break;
            }
            case NetStruct.SDK_PARAM_TIME: {
                LocalDateTime now = LocalDateTime.ofEpochSecond((System.currentTimeMillis() + clockOffset) / 1000, 0,
                        ZoneOffset.ofTotalSeconds(tzone));
                answer = time(le(16), 0, now).put(8, (byte) (now.getDayOfWeek().getValue() % 7)).putInt(12, tzone).array();
                break;
            }
            default:
                if (settings.containsKey(type)) {
                    answer = settings.get(type).clone();
                } else if (SETTING_SIZES.containsKey(type)) {
                    answer = new byte[SETTING_SIZES.get(type)];
                } else {
                    answer = new byte[0];
                    result = netapi.SDK_ERR_CMD;
                }
        }
        int getResult = result;
        send(handle, d -> d.CallBack_GetParam(handle, type, sub, answer, answer.length, getResult));
        return netapi.SDK_ERR_SUCCESS;
    }

    public static synchronized int SetParam(long handle, int type, int sub, byte[] data, int size) {
        if (online(handle) == null) {
            return netapi.SDK_ERR_CONN;
        }
        int result = netapi.SDK_ERR_SUCCESS;
        if (type == NetStruct.SDK_CMD_DISK_FORMAT) {
            File card = card();
            if (card == null) {
                result = netapi.SDK_ERR_NO_DISK;
            } else {
                for (File file : card.listFiles()) {
                    file.delete();
                }
            }
        } else if (type == NetStruct.SDK_PARAM_TIME) {
            ByteBuffer date = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            tzone = date.getInt(12);
            if (date.getShort(0) != 0) {
                LocalDateTime set = LocalDateTime.of(date.getShort(0), date.getShort(2), date.get(4), date.get(5), date.get(6), date.get(7));
                clockOffset = set.toEpochSecond(ZoneOffset.ofTotalSeconds(tzone)) * 1000 - System.currentTimeMillis();
            }
        } else {
            settings.put(type, Arrays.copyOf(data, size));
        }
        int setResult = result;
        send(handle, d -> d.CallBack_SetParam(handle, type, sub, setResult));
        return netapi.SDK_ERR_SUCCESS;
    }

    public static synchronized int SearchRecordFile(long handle, int year1, int month1, int day1, int hour1, int min1, int sec1,
                                                    int year2, int month2, int day2, int hour2, int min2, int sec2) {
        if (online(handle) == null) {
            return netapi.SDK_ERR_CONN;
        }
        String from = String.format("%04d%02d%02d%02d%02d%02d", year1, month1, day1, hour1, min1, sec1);
        String to = String.format("%04d%02d%02d%02d%02d%02d", year2, month2, day2, hour2, min2, sec2);
        File card = card();
        List<File> found = new ArrayList<>();
        if (card != null) {
            for (File file : card.listFiles()) {
                String name = file.getName();
                if (name.matches("\\d{14}.{0,6}") && name.substring(0, 14).compareTo(from) >= 0 && name.substring(0, 14).compareTo(to) <= 0) {
                    found.add(file);
                }
            }
        }
        found.sort(null);
        ByteBuffer list = le(12 + 44 * found.size()).putInt(0, card == null ? -1 : found.size())
                .putShort(6, (short) found.size()).put(8, (byte) 1);
        for (int i = 0; i < found.size(); i++) {
            File file = found.get(i);
            text(list, 12 + 44 * i, file.getName());
            time(list, 32 + 44 * i, LocalDateTime.parse(file.getName().substring(0, 14), NAME_TIME));
            time(list, 40 + 44 * i, LocalDateTime.ofEpochSecond(file.lastModified() / 1000, 0, ZoneOffset.ofTotalSeconds(tzone)));
            list.putInt(48 + 44 * i, (int) file.length());
        }
        int result = card == null ? netapi.SDK_ERR_NO_DISK : netapi.SDK_ERR_SUCCESS;
        send(handle, d -> d.CallBack_GetParam(handle, NetStruct.SDK_CMD_RECORD_QUERY, 0, list.array(), list.capacity(), result));
        return netapi.SDK_ERR_SUCCESS;
    }

    public static synchronized int DownloadFile(long handle, String name) {
        Session session = online(handle);
        if (session == null) {
            return netapi.SDK_ERR_CONN;
        }
        if (card() == null) {
            return netapi.SDK_ERR_NO_DISK;
        }
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(new File(card(), name).toPath());
        } catch (IOException e) {
            return netapi.SDK_ERR_NO_FILE;
        }
        if (session.download != null) {
            session.download.stopped = true;
        }
        session.download = new Download(handle, bytes);
        worker.execute(session.download);
        return netapi.SDK_ERR_SUCCESS;
    }

    public static synchronized int StopDownloadFile(long handle) {
        Session session = sessions.get(handle);
        if (session == null || session.download == null) {
            return netapi.SDK_ERR_FAILURE;
        }
        session.download.stopped = true;
        return netapi.SDK_ERR_SUCCESS;
    }

    public static synchronized int StartStream(long handle, int mainStream, int subStream) {
        Session session = online(handle);
        if (session == null) {
            return netapi.SDK_ERR_CONN;
        }
        cancel(session.video);
        int width = mainStream == 1 ? 320 : 176;
        int height = mainStream == 1 ? 240 : 144;
        int[] frameNo = {0};
        session.video = worker.scheduleAtFixedRate(() -> {
            byte[] frame = H264.frame(width, height, frameNo[0]);
            long now = System.currentTimeMillis() + clockOffset;
            ByteBuffer buf = le(36 + frame.length).put(3, (byte) 1).putInt(4, frame.length).putInt(8, frameNo[0]++)
                    .putInt(12, (int) (now / 1000)).putInt(16, (int) (now % 1000 * 1000)).putLong(20, now * 1000)
                    .put(30, (byte) subStream).put(31, (byte) FPS).putShort(32, (short) width).putShort(34, (short) height);
            System.arraycopy(frame, 0, buf.array(), 36, frame.length);
            deliver(handle, d -> d.CallBack_VideoData(handle, buf.array(), 1, buf.capacity()));
        }, 0, 1000 / FPS, MILLISECONDS);
        return netapi.SDK_ERR_SUCCESS;
    }

    public static synchronized int StopStream(long handle) {
        Session session = sessions.get(handle);
        if (session == null) {
            return netapi.SDK_ERR_FAILURE;
        }
        cancel(session.video);
        return netapi.SDK_ERR_SUCCESS;
    }

    public static synchronized int StartAudio(long handle, int encType) {
        Session session = online(handle);
        if (session == null) {
            return netapi.SDK_ERR_CONN;
        }
        cancel(session.audio);
        int[] sample = {0};
        session.audio = worker.scheduleAtFixedRate(() -> {
            ByteBuffer pcm = le(640);
            for (int i = 0; i < 320; i++, sample[0]++) {
                pcm.putShort(2 * i, (short) (2000 * Math.sin(2 * Math.PI * 440 * sample[0] / 8000)));
            }
            deliver(handle, d -> d.callBackAudioData(handle, pcm.array(), pcm.capacity()));
        }, 0, 40, MILLISECONDS);
        return netapi.SDK_ERR_SUCCESS;
    }

    public static synchronized int StopAudio(long handle) {
        Session session = sessions.get(handle);
        if (session == null) {
            return netapi.SDK_ERR_FAILURE;
        }
        cancel(session.audio);
        return netapi.SDK_ERR_SUCCESS;
    }

    public static synchronized int StartTalk(long handle) {
        if (online(handle) == null) {
            return netapi.SDK_ERR_CONN;
        }
        if (talkHandle != -1 && talkHandle != handle) {
            return netapi.SDK_ERR_HAVE_ONE_TALK;
        }
        talkHandle = handle;
        return netapi.SDK_ERR_SUCCESS;
    }

    public static synchronized int SendTalkData(long handle, byte[] buf, int size) {
        if (talkHandle != handle) {
            return netapi.SDK_ERR_FAILURE;
        }
        speakerBytes += size;
        return netapi.SDK_ERR_SUCCESS;
    }

    public static synchronized int StopTalk(long handle) {
        if (talkHandle != handle) {
            return netapi.SDK_ERR_FAILURE;
        }
        talkHandle = -1;
        return netapi.SDK_ERR_SUCCESS;
    }

    public static synchronized int connections() {
        return sessions.size();
    }

    public static synchronized String ssid() {
        return ssid;
    }

    public static synchronized int tzone() {
        return tzone;
    }

    static synchronized void joined(String wifiName) {
        ssid = wifiName;
    }

    static synchronized void zone(int timeZone) {
        tzone = timeZone;
    }

    static int type() {
        return Integer.getInteger("camera.type", 11001);
    }

    private static String version() {
        return System.getProperty("camera.version", "1.0.0");
    }

    private static Session online(long handle) {
        Session session = sessions.get(handle);
        return session != null && session.online ? session : null;
    }

    private static void cancel(ScheduledFuture<?> stream) {
        if (stream != null) {
            stream.cancel(false);
        }
    }

    private static void send(long handle, Consumer<Device> call) {
        worker.execute(() -> deliver(handle, call));
    }

    private static void deliver(long handle, Consumer<Device> call) {
        Device target;
        synchronized (Camera.class) {
            target = sessions.containsKey(handle) ? callback : null;
        }
        if (target != null) {
            call.accept(target);
        }
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static void text(ByteBuffer buf, int offset, String value) {
        byte[] bytes = value.getBytes();
        for (int i = 0; i < bytes.length; i++) {
            buf.put(offset + i, bytes[i]);
        }
    }

    private static ByteBuffer time(ByteBuffer buf, int offset, LocalDateTime time) {
        return buf.putShort(offset, (short) time.getYear()).putShort(offset + 2, (short) time.getMonthValue())
                .put(offset + 4, (byte) time.getDayOfMonth()).put(offset + 5, (byte) time.getHour())
                .put(offset + 6, (byte) time.getMinute()).put(offset + 7, (byte) time.getSecond());
    }
}
