// Stand-in for a camera on the TUTK network: answers the IO control commands from its own state and streams generated H.264 and PCM frames.
package com.tutk.IOTC;

import com.solvodor.zrt.p2p.ZRTCommand;
import com.solvodor.zrt.p2p.bean.FrameInfo;
import com.solvodor.zrt.p2p.bean.STimeDay;
import com.solvodor.zrt.p2p.bean.VideoResolution;
import com.solvodor.zrt.p2p.impl.tutk.P2PCamera;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StandInCamera extends StandInDevice {
    static final int VIDEO_FPS = 15;
    static final int RECORD_FRAMES = 10 * VIDEO_FPS;
    static final int AUDIO_FRAME_MS = 40;
    private static final short CODEC_H264 = 78;
    private static final short CODEC_PCM = 140;
    private static final int EVENT_MOTION = 1;
    private static final int LIST_HEAD_LEN = 12;
    private static final int LIST_ITEM_LEN = 12;
    private static final int LIST_MAX_ITEMS = (1024 - LIST_HEAD_LEN) / LIST_ITEM_LEN;
    private static final VideoResolution[] RESOLUTIONS = {VideoResolution.LOW, VideoResolution.MIDDLE, VideoResolution.HIGHT};

    public String mcuVersion = "1.0.0.0";
    public String hardVersion = "1.0";
    public int batcap = 100;
    private int playVolume = 50;
    private int frameRate = 1;
    private int flip;
    private int ircut;
    private int pirOn;
    private int pirStrength;
    private int speakerBytes;
    private final List<Long> events = new ArrayList<>();

    public StandInCamera(String uid) {
        super(uid);
    }

    public synchronized boolean detectMotion() {
        if (pirOn == 1) {
            events.add(System.currentTimeMillis() / 1000 * 1000);
        }
        return pirOn == 1;
    }

    public synchronized int getSpeakerBytes() {
        return speakerBytes;
    }

    synchronized void onSpeakerAudio(AVAPIs.Channel c, int len) {
        speakerBytes += len;
    }

    synchronized void onIOCtrl(AVAPIs.Channel c, int type, byte[] data, int len) {
        int value = len >= 4 ? Packet.byteArrayToInt_Little(data, 0) : 0;
        switch (type) {
        case P2PCamera.IOTYPE_USER_IPCAM_START:
            c.playback = false;
            c.videoFrameNo = 0;
            c.video = true;
            break;
        case P2PCamera.IOTYPE_USER_IPCAM_STOP:
            c.video = false;
            break;
        case P2PCamera.IOTYPE_USER_IPCAM_AUDIOSTART:
            c.audio = true;
            break;
        case P2PCamera.IOTYPE_USER_IPCAM_AUDIOSTOP:
            c.audio = false;
            break;
        case P2PCamera.IOTYPE_USER_IPCAM_SPEAKERSTART:
            c.session.speakerChannel = value;
            break;
        case P2PCamera.IOTYPE_USER_IPCAM_SPEAKERSTOP:
            c.session.speakerChannel = -1;
            break;
        case P2PCamera.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL:
            int command = Packet.byteArrayToInt_Little(data, 4);
            if (command == P2PCamera.AVIOCTRL_RECORD_PLAY_START) {
                long time = new STimeDay(Arrays.copyOfRange(data, 12, 20)).getTimeInMillis();
                c.playback = true;
                c.videoFrameNo = 0;
                c.video = events.contains(time);
            } else if (command == P2PCamera.AVIOCTRL_RECORD_PLAY_STOP) {
                c.video = false;
            }
            break;
        case ZRTCommand.MSG_TYPE_CLOSE_SESSION:
            c.video = false;
            c.audio = false;
            c.session.speakerChannel = -1;
            break;
        case ZRTCommand.MSG_TYPE_VIDEO_SET_FRAME_RATE:
            frameRate = value;
            break;
        case ZRTCommand.MSG_TYPE_VIDEO_GET_FRAME_RATE:
            reply(c, type, Packet.intToByteArray_Little(frameRate));
            break;
        case ZRTCommand.MSG_TYPE_VIDEO_SET_FLIP:
            flip = value;
            break;
        case ZRTCommand.MSG_TYPE_VIDEO_GET_FLIP:
            reply(c, type, Packet.intToByteArray_Little(flip));
            break;
        case ZRTCommand.MSG_TYPE_VIDEO_SET_IRCUT:
            ircut = value;
            break;
        case ZRTCommand.MSG_TYPE_VIDEO_GET_IRCUT:
            reply(c, type, Packet.intToByteArray_Little(ircut));
            break;
        case ZRTCommand.MSG_TYPE_AUDIO_SET_PLAY_VOL:
            playVolume = value;
            break;
        case ZRTCommand.MSG_TYPE_AUDIO_GET_PLAY_VOL:
            reply(c, type, Packet.intToByteArray_Little(playVolume));
            break;
        case ZRTCommand.MSG_TYPE_POWER_SET_PIR:
            pirOn = value;
            pirStrength = Packet.byteArrayToInt_Little(data, 4);
            break;
        case ZRTCommand.MSG_TYPE_POWER_GET_PIR:
            byte[] pir = new byte[8];
            System.arraycopy(Packet.intToByteArray_Little(pirOn), 0, pir, 0, 4);
            System.arraycopy(Packet.intToByteArray_Little(pirStrength), 0, pir, 4, 4);
            reply(c, type, pir);
            break;
        case ZRTCommand.MSG_TYPE_STATUS_GET_DEV_INFO:
            byte[] info = new byte[132];
            byte[] mcu = mcuVersion.getBytes();
            byte[] hard = hardVersion.getBytes();
            System.arraycopy(mcu, 0, info, 0, Math.min(mcu.length, 64));
            System.arraycopy(hard, 0, info, 64, Math.min(hard.length, 64));
            System.arraycopy(Packet.intToByteArray_Little(batcap), 0, info, 128, 4);
            reply(c, type, info);
            break;
        case ZRTCommand.MSG_TYPE_LISTEVENT_REQ:
            reply(c, ZRTCommand.MSG_TYPE_LISTEVENT_RESP, listEvents(data));
            break;
        default:
            break;
        }
    }

    private void reply(AVAPIs.Channel c, int type, byte[] data) {
        c.replies.add(new Object[]{type, data});
    }

    private byte[] listEvents(byte[] req) {
        long start = new STimeDay(Arrays.copyOfRange(req, 4, 12)).getTimeInMillis();
        long end = new STimeDay(Arrays.copyOfRange(req, 12, 20)).getTimeInMillis();
        List<Long> found = new ArrayList<>();
        for (long t : events) {
            if (t >= start && t <= end) {
                found.add(t);
            }
        }
        int count = Math.min(found.size(), LIST_MAX_ITEMS);
        byte[] ret = new byte[LIST_HEAD_LEN + count * LIST_ITEM_LEN];
        System.arraycopy(req, 0, ret, 0, 4);
        System.arraycopy(Packet.intToByteArray_Little(found.size()), 0, ret, 4, 4);
        ret[9] = (byte) (count == found.size() ? 1 : 0);
        ret[10] = (byte) count;
        for (int i = 0; i < count; i++) {
            int pos = LIST_HEAD_LEN + i * LIST_ITEM_LEN;
            System.arraycopy(STimeDay.parseContent(found.get(i)), 0, ret, pos, 8);
            ret[pos + 8] = EVENT_MOTION;
        }
        return ret;
    }

    synchronized byte[] videoFrame(int frameNo) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int num = frameNo % VIDEO_FPS;
        if (num == 0) {
            VideoResolution r = RESOLUTIONS[frameRate];
            out.writeBytes(new Bits().u(8, 66).u(8, 0).u(8, 30).ue(0).ue(0).ue(2).ue(1).u(1, 0)
                    .ue((r.width + 15) / 16 - 1).ue((r.height + 15) / 16 - 1).u(1, 1).u(1, 1).u(1, 0).u(1, 0).nal(0x67));
            out.writeBytes(new Bits().ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0)
                    .ue(0).ue(0).ue(0).u(1, 1).u(1, 0).u(1, 0).nal(0x68));
            out.writeBytes(new Bits().ue(0).ue(7).ue(0).u(4, num).ue(0).nal(0x65));
        } else {
            out.writeBytes(new Bits().ue(0).ue(5).ue(0).u(4, num).nal(0x41));
        }
        return out.toByteArray();
    }

    byte[] videoFrameInfo(int frameNo) {
        return new FrameInfo().parseContent(CODEC_H264, (byte) (frameNo % VIDEO_FPS == 0 ? 1 : 0));
    }

    byte[] audioFrame(int frameNo) {
        int samples = 8000 * AUDIO_FRAME_MS / 1000;
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            short s = (short) (3000 * Math.sin(2 * Math.PI * 400 * (frameNo * samples + i) / 8000));
            System.arraycopy(Packet.shortToByteArray_Little(s), 0, pcm, 2 * i, 2);
        }
        return pcm;
    }

    byte[] audioFrameInfo() {
        return new FrameInfo().parseContent(CODEC_PCM, (byte) 1);
    }

    private static final class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int cur;
        private int count;

        Bits u(int bits, int value) {
            for (int i = bits - 1; i >= 0; i--) {
                cur = cur << 1 | (value >> i & 1);
                if (++count == 8) {
                    out.write(cur);
                    cur = 0;
                    count = 0;
                }
            }
            return this;
        }

        Bits ue(int value) {
            int len = 32 - Integer.numberOfLeadingZeros(value + 1);
            return u(len - 1, 0).u(len, value + 1);
        }

        byte[] nal(int header) {
            u(1, 1);
            while (count != 0) {
                u(1, 0);
            }
            byte[] body = out.toByteArray();
            byte[] ret = new byte[5 + body.length];
            ret[3] = 1;
            ret[4] = (byte) header;
            System.arraycopy(body, 0, ret, 5, body.length);
            return ret;
        }
    }
}
