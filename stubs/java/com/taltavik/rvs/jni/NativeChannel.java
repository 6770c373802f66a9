// Stand-in for the Rvs SDK's native push channel: carries the viewer's talk-back audio to a streamer it has a session with.
package com.taltavik.rvs.jni;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NativeChannel {
    private static final NativeChannel instance = new NativeChannel();
    private final Map<Long, Long> pushes = new ConcurrentHashMap<>();

    public static NativeChannel getInstance() {
        return instance;
    }

    public long init() {
        return 0;
    }

    public void destroy() {
        pushes.clear();
    }

    public long pushAudioStart(long cid, int camIndex) {
        if (StandInService.connected(cid) == null) {
            return -1;
        }
        long id = StandInService.nextId();
        pushes.put(id, cid);
        return id;
    }

    public void pushAudioStop(long id) {
        pushes.remove(id);
    }

    boolean isPushing(long cid) {
        return pushes.containsValue(cid);
    }
}
