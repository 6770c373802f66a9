// Stand-in for the TUTK IOTC session API: sessions to the in-process StandInDevice registered under a UID.
package com.tutk.IOTC;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class IOTCAPIs {
    static final int ERR_TIMEOUT = -13;
    static final int ERR_INVALID_SID = -14;
    static final int ERR_CLOSED_BY_REMOTE = -22;
    static final int ERR_CONNECT_STOPPED = -27;
    static final int ERR_DEVICE_OFFLINE = -90;
    static final int ERR_EXCEED_MAX_SESSION = -18;
    private static final int MAX_SESSIONS = 16;
    private static final int POLL_MS = 50;

    static final Map<String, StandInDevice> devices = new ConcurrentHashMap<>();
    private static final Map<Integer, Session> sessions = new ConcurrentHashMap<>();
    private static final AtomicInteger nextSid = new AtomicInteger();

    static class Session {
        final int sid;
        volatile StandInDevice device;
        volatile boolean stopped;
        volatile boolean closedByRemote;
        volatile int speakerChannel = -1;
        private int nextChannel = 1;
        final BlockingQueue<byte[]> toClient = new LinkedBlockingQueue<>();

        Session(int sid) {
            this.sid = sid;
        }

        int check() {
            return device == null ? ERR_INVALID_SID : closedByRemote ? ERR_CLOSED_BY_REMOTE : 0;
        }
    }

    static Session session(int sid) {
        return sessions.get(sid);
    }

    public static int IOTC_Get_SessionID() {
        if (sessions.size() >= MAX_SESSIONS) {
            return ERR_EXCEED_MAX_SESSION;
        }
        int sid = nextSid.getAndIncrement();
        sessions.put(sid, new Session(sid));
        return sid;
    }

    public static int IOTC_Connect_ByUID_Parallel(String uid, int sid) {
        Session s = sessions.get(sid);
        if (s == null) {
            return ERR_INVALID_SID;
        }
        StandInDevice d = devices.get(uid);
        if (s.stopped || d == null || !d.isOnline()) {
            // As in the SDK, the id stays taken until IOTC_Session_Close.
            return s.stopped ? ERR_CONNECT_STOPPED : ERR_DEVICE_OFFLINE;
        }
        s.device = d;
        d.sessions.add(s);
        return sid;
    }

    public static void IOTC_Connect_Stop_BySID(int sid) {
        Session s = sessions.get(sid);
        if (s != null) {
            s.stopped = true;
        }
    }

    public static int IOTC_Session_Check(int sid, St_SInfo info) {
        Session s = sessions.get(sid);
        int err = s == null ? ERR_INVALID_SID : s.check();
        if (err < 0) {
            return err;
        }
        // Mode is always 2 and RemoteIP is always the loopback address. NatType, RemotePort and
        // IOTCVersion are left at zero, whereas the SDK reports the actual connection.
        info.Mode = 2;
        info.RemoteIP = InetAddress.getLoopbackAddress().getHostAddress().getBytes();
        return 0;
    }

    public static void IOTC_Session_Close(int sid) {
        Session s = sessions.remove(sid);
        if (s != null && s.device != null) {
            s.device.sessions.remove(s);
            AVAPIs.closeSession(s);
        }
    }

    /**
     * Channels count up from 1 per session and are never reused, unlike the SDK, which hands out a
     * channel that is currently free.
     */
    public static synchronized int IOTC_Session_Get_Free_Channel(int sid) {
        Session s = sessions.get(sid);
        int err = s == null ? ERR_INVALID_SID : s.check();
        return err < 0 ? err : s.nextChannel++;
    }

    /**
     * The channel argument is ignored here and in IOTC_Session_Read, so all session data shares
     * one queue per session.
     */
    public static int IOTC_Session_Write(int sid, byte[] buf, int len, int channel) {
        Session s = sessions.get(sid);
        int err = s == null ? ERR_INVALID_SID : s.check();
        if (err < 0) {
            return err;
        }
        s.device.onSessionData(s, Arrays.copyOf(buf, len));
        return len;
    }

    public static int IOTC_Session_Read(int sid, byte[] buf, int max, int timeoutMs, int channel) {
        Session s = sessions.get(sid);
        long end = System.currentTimeMillis() + timeoutMs;
        while (s != null) {
            int err = s.check();
            if (err < 0) {
                return err;
            }
            byte[] data;
            try {
                data = s.toClient.poll(POLL_MS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return ERR_TIMEOUT;
            }
            if (data != null) {
                int len = Math.min(data.length, max);
                System.arraycopy(data, 0, buf, 0, len);
                return len;
            }
            if (System.currentTimeMillis() >= end) {
                return ERR_TIMEOUT;
            }
        }
        return ERR_INVALID_SID;
    }
}
