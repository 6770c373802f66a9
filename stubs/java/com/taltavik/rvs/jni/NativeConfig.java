// Stand-in for the Rvs SDK's native configuration store: the information of the streamers the viewer has a session with.
package com.taltavik.rvs.jni;

import com.taltavik.rvs.viewer.bean.StreamerInfo;

public class NativeConfig {
    private static final NativeConfig instance = new NativeConfig();

    public static NativeConfig getInstance() {
        return instance;
    }

    public StreamerInfo getStreamerInfo(long cid) {
        StandInStreamer streamer = StandInService.connected(cid);
        return streamer == null ? null : new StreamerInfo(streamer.sdkVersion);
    }
}
