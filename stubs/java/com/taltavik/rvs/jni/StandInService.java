// Stand-in for the Rvs cloud service behind the viewer SDK: viewer identities, the streamers on the network, the viewer's sessions to them, and the native handles that messages carry.
package com.taltavik.rvs.jni;

import com.taltavik.cbp.CbpMessage;
import com.taltavik.cbp.CbpSys;
import com.taltavik.rvs.viewer.constant.AuthorProgress;
import com.taltavik.rvs.viewer.constant.LoginError;
import com.taltavik.rvs.viewer.constant.LoginState;
import com.taltavik.rvs.viewer.constant.StreamerInfoType;
import com.taltavik.rvs.viewer.constant.StreamerPresenceState;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class StandInService {
    private static final long FIRST_VIEWER_CID = 200000001L;
    private static final int LATENCY_MS = 50;
    private static final ScheduledExecutorService network = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "rvs-network");
        thread.setDaemon(true);
        return thread;
    });
    static final Map<Long, StandInStreamer> streamers = new ConcurrentHashMap<>();
    static final Set<Long> sessions = ConcurrentHashMap.newKeySet();
    private static final Map<String, String> viewers = new HashMap<>();
    private static final Map<Long, Object> handles = new ConcurrentHashMap<>();
    private static final AtomicLong ids = new AtomicLong();
    static volatile String viewerCid;

    static synchronized void login(String symbol) {
        post(15, 0, 0, LoginState.CONNECTING.intValue(), 1, AuthorProgress.NOT_AUTHORIZED.intValue(), 2, LoginError.NOERR.intValue());
        if (!viewers.containsKey(symbol)) {
            symbol = UUID.randomUUID().toString();
            viewers.put(symbol, String.valueOf(FIRST_VIEWER_CID + viewers.size()));
        }
        viewerCid = viewers.get(symbol);
        post(15, 2, 0, symbol);
        post(0, 6, 6, viewerCid);
        post(15, 0, 0, LoginState.CONNECTED.intValue(), 1, AuthorProgress.AUTHORIZED.intValue(), 2, LoginError.NOERR.intValue());
    }

    static synchronized void logout() {
        viewerCid = null;
        sessions.clear();
        post(15, 0, 0, LoginState.DISCONNECT.intValue(), 1, AuthorProgress.NOT_AUTHORIZED.intValue(), 2, LoginError.NOERR.intValue());
    }

    static int connect(long cid, String user, String password) {
        StandInStreamer streamer = streamers.get(cid);
        if (viewerCid == null || streamer == null) {
            return -1;
        }
        StreamerPresenceState state = !streamer.online ? StreamerPresenceState.OFFLINE
                : streamer.accepts(user, password) ? StreamerPresenceState.CANUSE : StreamerPresenceState.USRNAME_PWD_ERR;
        if (state == StreamerPresenceState.CANUSE) {
            sessions.add(cid);
        }
        post(15, 4, 0, cid, 1, state.intValue());
        if (state == StreamerPresenceState.CANUSE) {
            post(16, 0, 0, cid, 1, StreamerInfoType.UPDATE.intValue());
        }
        return 0;
    }

    static int disconnect(long cid) {
        if (!sessions.remove(cid)) {
            return -1;
        }
        post(16, 0, 0, cid, 1, StreamerInfoType.CLEAR.intValue());
        return 0;
    }

    static StandInStreamer connected(long cid) {
        return sessions.contains(cid) ? streamers.get(cid) : null;
    }

    static long nextId() {
        return ids.incrementAndGet();
    }

    static long handle(Object value) {
        long handle = nextId();
        handles.put(handle, value);
        return handle;
    }

    static Object take(long handle) {
        return handles.remove(handle);
    }

    static void post(int pid, int msgId, Object... fields) {
        CbpMessage msg = new CbpMessage(pid, msgId);
        for (int i = 0; i < fields.length; i += 2) {
            msg.put((Integer) fields[i], fields[i + 1]);
        }
        network.schedule(() -> CbpSys.post(msg), LATENCY_MS, TimeUnit.MILLISECONDS);
    }

    static void deliver(Runnable task) {
        network.schedule(() -> CbpSys.execute(task), LATENCY_MS, TimeUnit.MILLISECONDS);
    }
}
