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

import stubs.camera.H264;
import stubs.camera.ZrtSettings;
import stubs.camera.ZrtStation;

public class StandInCamera extends StandInDevice implements ZrtStation.Paired {
    static final int VIDEO_FPS = 15;
    static final int RECORD_FRAMES = 10 * VIDEO_FPS;
    static final int AUDIO_FRAME_MS = 40;
    private static final short CODEC_H264 = 78;
    private static final short CODEC_PCM = 140;
    private static final int EVENT_MOTION = 1;
    private static final VideoResolution[] RESOLUTIONS = {VideoResolution.LOW, VideoResolution.MIDDLE, VideoResolution.HIGHT};

    public final ZrtSettings settings = new ZrtSettings();
    public volatile String password = "888888";
    private int speakerBytes;
    private final List<Long> events = new ArrayList<>();

    public StandInCamera(String uid) {
        super(uid);
    }

    @Override
    public String sn() {
        return uid;
    }

    @Override
    public int batcap() {
        return settings.batcap;
    }

    public synchronized boolean detectMotion() {
        if (settings.pirOn == 1) {
            events.add(System.currentTimeMillis() / 1000 * 1000);
        }
        return settings.pirOn == 1;
    }

    boolean accepts(String account, String password) {
        return "admin".equals(account) && this.password.equals(password);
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
        case ZRTCommand.MSG_TYPE_LISTEVENT_REQ:
            reply(c, ZRTCommand.MSG_TYPE_LISTEVENT_RESP, ZrtSettings.listEvents(data, events, t -> t, t -> EVENT_MOTION));
            break;
        default:
            settings.answer(type, data, len, (t, payload) -> reply(c, t, payload));
            break;
        }
    }

    private void reply(AVAPIs.Channel c, int type, byte[] data) {
        c.replies.add(new Object[]{type, data});
    }

    synchronized byte[] videoFrame(int frameNo) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int num = frameNo % VIDEO_FPS;
        if (num == 0) {
            VideoResolution r = RESOLUTIONS[settings.frameRate];
            H264.nal(out, 0x67, new H264().u(8, 66).u(8, 0).u(8, 30).ue(0).ue(0).ue(2).ue(1).u(1, 0)
                    .ue((r.width + 15) / 16 - 1).ue((r.height + 15) / 16 - 1).u(1, 1).u(1, 1).u(1, 0).u(1, 0).trailing());
            H264.nal(out, 0x68, new H264().ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0)
                    .ue(0).ue(0).ue(0).u(1, 1).u(1, 0).u(1, 0).trailing());
            H264.nal(out, 0x65, new H264().ue(0).ue(7).ue(0).u(4, num).ue(0).trailing());
        } else {
            H264.nal(out, 0x41, new H264().ue(0).ue(5).ue(0).u(4, num).trailing());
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
}
