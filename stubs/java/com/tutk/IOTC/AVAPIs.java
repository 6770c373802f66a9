// Stand-in for the TUTK AV API: AV channels over IOTCAPIs sessions to an in-process StandInCamera.
package com.tutk.IOTC;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AVAPIs {
    static final int ERR_INVALID_ARG = -20000;
    static final int ERR_TIMEOUT = -20011;
    static final int ERR_NOT_READY = -20012;
    static final int ERR_CLOSED_BY_REMOTE = -20015;
    static final int ERR_WRONG_PASSWORD = -20009;
    private static final int POLL_MS = 50;

    private static final Map<Integer, Channel> channels = new ConcurrentHashMap<>();
    private static final AtomicInteger nextIndex = new AtomicInteger();

    static class Channel {
        final IOTCAPIs.Session session;
        final int ch;
        final StandInCamera camera;
        final BlockingQueue<Object[]> replies = new LinkedBlockingQueue<>();
        volatile boolean video;
        volatile boolean audio;
        volatile boolean playback;
        volatile int videoFrameNo;
        volatile int audioFrameNo;
        long videoAt;
        long audioAt;

        Channel(IOTCAPIs.Session session, int ch) {
            this.session = session;
            this.ch = ch;
            this.camera = (StandInCamera) session.device;
        }

        int check() {
            return session.closedByRemote ? ERR_CLOSED_BY_REMOTE : 0;
        }
    }

    static void closeSession(IOTCAPIs.Session s) {
        channels.values().removeIf(c -> c.session == s);
    }

    private static int open(int sid, int ch) {
        IOTCAPIs.Session s = IOTCAPIs.session(sid);
        if (s == null || s.check() < 0) {
            return s == null ? ERR_INVALID_ARG : s.check();
        }
        if (!(s.device instanceof StandInCamera)) {
            return ERR_TIMEOUT;
        }
        int index = nextIndex.getAndIncrement();
        channels.put(index, new Channel(s, ch));
        return index;
    }

    private static void exit(int sid, int ch) {
        channels.values().removeIf(c -> c.session.sid == sid && c.ch == ch);
    }

    private static boolean waitUntil(long at) {
        long wait = at - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    public static int avClientStart(int sid, String account, String password, int timeoutSec, int[] servType, int ch) {
        IOTCAPIs.Session s = IOTCAPIs.session(sid);
        if (s != null && s.device instanceof StandInCamera && !((StandInCamera) s.device).accepts(account, password)) {
            return ERR_WRONG_PASSWORD;
        }
        int index = open(sid, ch);
        if (index >= 0) {
            servType[0] = 0;
        }
        return index;
    }

    public static void avClientStop(int avIndex) {
        channels.remove(avIndex);
    }

    public static void avClientExit(int sid, int ch) {
        exit(sid, ch);
    }

    /**
     * The SDK call discards video frames already received. Here the body is empty, because this
     * stub buffers nothing and makes each frame on demand.
     */
    public static void avClientCleanVideoBuf(int avIndex) {
    }

    /**
     * The account, password, timeout and servType are ignored. Instead of waiting for a client,
     * the call returns a timeout at once unless SPEAKERSTART has named this channel.
     */
    public static int avServStart(int sid, String account, String password, int timeoutSec, int servType, int ch) {
        IOTCAPIs.Session s = IOTCAPIs.session(sid);
        if (s != null && s.check() == 0 && s.speakerChannel != ch) {
            return ERR_TIMEOUT;
        }
        return open(sid, ch);
    }

    public static void avServStop(int avIndex) {
        channels.remove(avIndex);
    }

    public static void avServExit(int sid, int ch) {
        exit(sid, ch);
    }

    public static int avSendIOCtrl(int avIndex, int ioType, byte[] data, int len) {
        Channel c = channels.get(avIndex);
        int err = c == null ? ERR_INVALID_ARG : c.check();
        if (err < 0) {
            return err;
        }
        c.camera.onIOCtrl(c, ioType, data, len);
        return 0;
    }

    public static int avRecvIOCtrl(int avIndex, int[] ioType, byte[] buf, int max, int timeoutMs) {
        Channel c = channels.get(avIndex);
        long end = System.currentTimeMillis() + timeoutMs;
        while (c != null && channels.get(avIndex) == c) {
            int err = c.check();
            if (err < 0) {
                return err;
            }
            Object[] reply;
            try {
                reply = c.replies.poll(POLL_MS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return ERR_TIMEOUT;
            }
            if (reply != null) {
                byte[] data = (byte[]) reply[1];
                int len = Math.min(data.length, max);
                System.arraycopy(data, 0, buf, 0, len);
                ioType[0] = (Integer) reply[0];
                return len;
            }
            if (System.currentTimeMillis() >= end) {
                return ERR_TIMEOUT;
            }
        }
        return ERR_INVALID_ARG;
    }

    /**
     * Only the length is added to the camera's speaker total. The audio bytes and frame info go
     * nowhere, unlike the SDK, which sends them.
     */
    public static int avSendAudioData(int avIndex, byte[] data, int len, byte[] info, int infoLen) {
        Channel c = channels.get(avIndex);
        int err = c == null ? ERR_INVALID_ARG : c.check();
        if (err < 0) {
            return err;
        }
        c.camera.onSpeakerAudio(c, len);
        return 0;
    }

    public static int avRecvAudioData(int avIndex, byte[] buf, int max, byte[] info, int infoMax, int[] frameNo) {
        Channel c = channels.get(avIndex);
        int err = c == null ? ERR_INVALID_ARG : c.check();
        if (err < 0) {
            return err;
        }
        // The SDK call returns at once when no frame is ready. This stub instead sleeps until the
        // next 40 ms frame is due.
        if (!c.audio || !waitUntil(c.audioAt)) {
            return ERR_NOT_READY;
        }
        c.audioAt = System.currentTimeMillis() + StandInCamera.AUDIO_FRAME_MS;
        byte[] frame = c.camera.audioFrame(c.audioFrameNo);
        byte[] frameInfo = c.camera.audioFrameInfo();
        System.arraycopy(frame, 0, buf, 0, Math.min(frame.length, max));
        System.arraycopy(frameInfo, 0, info, 0, Math.min(frameInfo.length, infoMax));
        frameNo[0] = c.audioFrameNo++;
        return Math.min(frame.length, max);
    }

    public static int avRecvFrameData2(int avIndex, byte[] buf, int max, int[] outBufSize, int[] outFrameSize,
            byte[] info, int infoMax, int[] outInfoSize, int[] frameNo) {
        Channel c = channels.get(avIndex);
        int err = c == null ? ERR_INVALID_ARG : c.check();
        if (err < 0) {
            return err;
        }
        if (!c.video || (c.playback && c.videoFrameNo >= StandInCamera.RECORD_FRAMES) || !waitUntil(c.videoAt)) {
            return ERR_NOT_READY;
        }
        c.videoAt = System.currentTimeMillis() + 1000 / StandInCamera.VIDEO_FPS;
        byte[] frame = c.camera.videoFrame(c.videoFrameNo);
        byte[] frameInfo = c.camera.videoFrameInfo(c.videoFrameNo);
        if (frame.length > max) {
            return ERR_INVALID_ARG;
        }
        System.arraycopy(frame, 0, buf, 0, frame.length);
        System.arraycopy(frameInfo, 0, info, 0, Math.min(frameInfo.length, infoMax));
        outBufSize[0] = frame.length;
        outFrameSize[0] = frame.length;
        outInfoSize[0] = Math.min(frameInfo.length, infoMax);
        frameNo[0] = c.videoFrameNo++;
        return frame.length;
    }
}
