/*
 * Listener for a streamer's configuration state and presence state. Both are keyed by the streamer
 * CID.
 */
package com.taltavik.rvs.viewer.callback;

import com.taltavik.rvs.viewer.constant.StreamerConfigState;
import com.taltavik.rvs.viewer.constant.StreamerPresenceState;

public interface StreamerStateListener {
    void onStreamerConfigState(long streamerCID, StreamerConfigState streamerConfigState);

    void onStreamerPresenceState(long streamerCID, StreamerPresenceState streamerPresenceState);
}
