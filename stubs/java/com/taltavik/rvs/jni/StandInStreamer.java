// Stand-in for a camera on the Rvs network: answers the viewer's commands, file-manager and record queries from its own state, takes talk-back audio, and makes the pictures, H.264 frames and PCM sound of its streams.
package com.taltavik.rvs.jni;

import com.solvodor.zrt.p2p.ZRTCommand;
import com.solvodor.zrt.p2p.utils.Packet;
import com.taltavik.rvs.viewer.RvsFileManager;
import com.taltavik.rvs.viewer.bean.CloudFileInfo;
import com.taltavik.rvs.viewer.bean.RecordFileInfo;
import com.taltavik.rvs.viewer.constant.RvsRecordType;
import com.taltavik.rvs.viewer.constant.StreamerPresenceState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import stubs.camera.H264;
import stubs.camera.ZrtSettings;
import stubs.camera.ZrtStation;

public class StandInStreamer implements ZrtStation.Paired {
    public static final int WIDTH = 320;
    public static final int HEIGHT = 240;
    public static final int FPS = 15;
    public static final int AUDIO_RATE = 8000;
    public static final int AUDIO_FPS = 50;

    public final long cid;
    private final String user;
    private final String password;
    public volatile String sdkVersion = "3.1.0";
    public volatile double latitude;
    public volatile double longitude;
    public final ZrtSettings settings = new ZrtSettings();
    volatile boolean online = true;
    volatile boolean cloudActive;
    private long talkBytes;
    private final List<Recording> records = new ArrayList<>();
    private final List<Recording> cloudFiles = new ArrayList<>();

    static final class Recording {
        final String name;
        final int cam;
        final int type;
        final long start;
        final int seconds;

        Recording(String name, int cam, int type, long start, int seconds) {
            this.name = name;
            this.cam = cam;
            this.type = type;
            this.start = start;
            this.seconds = seconds;
        }

        String startTime() {
            return time(start);
        }

        String endTime() {
            return time(start + seconds * 1000L);
        }

        long size() {
            return seconds * (FPS * (long) videoFrame(1).length + AUDIO_RATE * 2L);
        }
    }

    public StandInStreamer(long cid, String user, String password) {
        this.cid = cid;
        this.user = user;
        this.password = password;
        StandInService.streamers.put(cid, this);
    }

    public synchronized void addRecord(String name, int cam, RvsRecordType type, long startMillis, int seconds) {
        records.add(new Recording(name, cam, type.intValue(), startMillis, seconds));
        records.sort(Comparator.comparingLong(r -> r.start));
    }

    public synchronized void addCloudFile(String eid, int cam, long startMillis, int seconds) {
        cloudFiles.add(new Recording(eid, cam, RvsRecordType.PRERECORD.intValue(), startMillis, seconds));
        cloudFiles.sort(Comparator.comparingLong(r -> r.start));
    }

    public synchronized long getTalkBytes() {
        return talkBytes;
    }

    @Override
    public String sn() {
        return String.valueOf(cid);
    }

    @Override
    public int batcap() {
        return settings.batcap;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public void goOnline() {
        online = true;
    }

    public void goOffline() {
        online = false;
        if (StandInService.sessions.remove(cid)) {
            StandInService.post(15, 4, 0, cid, 1, StreamerPresenceState.OFFLINE.intValue());
        }
    }

    boolean accepts(String user, String password) {
        return this.user.equals(user) && this.password.equals(password);
    }

    synchronized void onTalkAudio(int bytes) {
        talkBytes += bytes;
    }

    void onCustomData(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data));
            JSONArray content = json.getJSONArray("content");
            byte[] body = new byte[content.length()];
            for (int i = 0; i < body.length; i++) {
                body[i] = (byte) content.getInt(i);
            }
            onCommand(json.getInt("requestid") - 1000, body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    synchronized void onCommand(int type, byte[] body) {
        if (type == ZRTCommand.MSG_TYPE_LISTEVENT_REQ) {
            reply(ZRTCommand.MSG_TYPE_LISTEVENT_RESP, ZrtSettings.listEvents(body, records, r -> r.start, r -> r.type));
        } else {
            settings.answer(type, body, body.length, this::reply);
        }
    }

    void reply(int type, byte[] payload) {
        byte[] data = new byte[4 + payload.length];
        System.arraycopy(Packet.intToByteArray_Little(type + 1000), 0, data, 0, 4);
        System.arraycopy(payload, 0, data, 4, payload.length);
        StandInService.post(27, 0, 0, cid, 1, data.length, 2, StandInService.handle(data));
    }

    void onInternalCommand(int commandId, byte[] data) {
        if (commandId == 1 && "GET_STREAMER_LOCATION".equals(new String(data))) {
            try {
                String location = new JSONObject().put("latitude", latitude).put("longitude", longitude).toString();
                StandInService.post(27, 1, 0, cid, 1, 2, 3, location);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    synchronized void onFileCommand(int commandId, String value) {
        try {
            Object reply;
            if (commandId == RvsFileManager.QUERYROOTFILE) {
                reply = file("/", "/", 0, true, "");
            } else if (commandId == RvsFileManager.QUERYFILEID) {
                JSONArray files = new JSONArray();
                if ("/".equals(value)) {
                    for (Recording r : records) {
                        files.put(file(r.name, "/" + r.name, r.size(), false, r.startTime()));
                    }
                }
                reply = files;
            } else if (commandId == RvsFileManager.DELETEFILEID) {
                boolean deleted = records.removeIf(r -> ("/" + r.name).equals(value));
                reply = new JSONObject().put(RvsFileManager.ISSUCCESS, deleted).put(RvsFileManager.DELFILENAME, value);
            } else {
                return;
            }
            byte[] data = reply.toString().getBytes();
            StandInService.post(27, 2, 0, cid, 3, commandId + "=" + value, 1, data.length, 2, StandInService.handle(data));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static JSONObject file(String name, String path, long size, boolean folder, String created) throws JSONException {
        return new JSONObject().put(RvsFileManager.FILENAMEKEY, name).put(RvsFileManager.FILEPATHKEY, path)
                .put(RvsFileManager.FILESIZEKEY, size).put(RvsFileManager.FILEISFOLDERKEY, folder)
                .put(RvsFileManager.FILECREATETIMEKEY, created);
    }

    synchronized List<RecordFileInfo> recordFiles(int cam, int type, String start, String end) {
        List<RecordFileInfo> files = new ArrayList<>();
        for (Recording r : records) {
            if (r.cam == cam && r.type == type && r.startTime().compareTo(start) >= 0 && r.startTime().compareTo(end) <= 0) {
                files.add(new RecordFileInfo(r.name, r.startTime(), r.endTime(), r.size()));
            }
        }
        return files;
    }

    synchronized boolean removeRecord(String name, int type) {
        return records.removeIf(r -> r.name.equals(name) && r.type == type);
    }

    synchronized boolean removeRecords(int cam, int type, String start, String end) {
        return records.removeIf(r -> r.cam == cam && r.type == type && r.startTime().compareTo(start) >= 0
                && r.startTime().compareTo(end) <= 0);
    }

    synchronized Recording record(String name) {
        for (Recording r : records) {
            if (r.name.equals(name)) {
                return r;
            }
        }
        return null;
    }

    synchronized Recording cloudFile(String eid) {
        for (Recording r : cloudFiles) {
            if (r.name.equals(eid)) {
                return r;
            }
        }
        return null;
    }

    synchronized List<CloudFileInfo> cloudFiles(int cam, String day) {
        List<CloudFileInfo> files = new ArrayList<>();
        for (Recording r : cloudFiles) {
            if (r.cam == cam && r.startTime().startsWith(day)) {
                files.add(new CloudFileInfo(r.name, r.startTime(), r.endTime()));
            }
        }
        return files;
    }

    synchronized List<String> cloudDays() {
        List<String> days = new ArrayList<>();
        for (Recording r : cloudFiles) {
            days.add(r.startTime().substring(0, 10));
        }
        return days;
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static void picture(int frameNo, byte[] y) {
        for (int row = 0; row < HEIGHT; row++) {
            for (int col = 0; col < WIDTH; col++) {
                y[row * WIDTH + col] = (byte) (16 + (row + col + 4 * frameNo) % 220);
            }
        }
    }

    static byte[] videoFrame(int frameNo) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int num = frameNo % FPS;
        if (num == 0) {
            H264.nal(out, 0x67, new H264().u(8, 66).u(8, 0).u(8, 30).ue(0).ue(0).ue(2).ue(1).u(1, 0)
                    .ue(WIDTH / 16 - 1).ue(HEIGHT / 16 - 1).u(1, 1).u(1, 1).u(1, 0).u(1, 0).trailing());
            H264.nal(out, 0x68, new H264().ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0)
                    .ue(0).ue(0).ue(0).u(1, 1).u(1, 0).u(1, 0).trailing());
            H264.nal(out, 0x65, new H264().ue(0).ue(7).ue(0).u(4, 0).ue(0).u(1, 0).u(1, 0).ue(0).ue(1).trailing());
        } else {
            H264.nal(out, 0x41, new H264().ue(0).ue(5).ue(0).u(4, num).u(1, 0).u(1, 0).u(1, 0).ue(0).ue(1)
                    .ue(WIDTH / 16 * (HEIGHT / 16)).trailing());
        }
        return out.toByteArray();
    }

    static byte[] audioFrame(int frameNo, int rate) {
        int samples = rate / AUDIO_FPS;
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            short s = (short) (3000 * Math.sin(2 * Math.PI * 400 * ((long) frameNo * samples + i) / rate));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    static byte[] jpeg(int frameNo, int scale) {
        byte[] y = new byte[WIDTH * HEIGHT];
        picture(frameNo, y);
        BufferedImage image = new BufferedImage(WIDTH / scale, HEIGHT / scale, BufferedImage.TYPE_BYTE_GRAY);
        for (int row = 0; row < image.getHeight(); row++) {
            for (int col = 0; col < image.getWidth(); col++) {
                image.getRaster().setSample(col, row, 0, y[row * scale * WIDTH + col * scale] & 0xff);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
