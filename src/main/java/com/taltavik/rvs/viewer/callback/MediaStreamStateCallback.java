/*
 * Callback that reports the state of a media stream by its ID.
 */
package com.taltavik.rvs.viewer.callback;

import com.taltavik.rvs.viewer.constant.MediaStreamState;

public interface MediaStreamStateCallback {
    void onMediaStreamState(long streamId, MediaStreamState state);
}
