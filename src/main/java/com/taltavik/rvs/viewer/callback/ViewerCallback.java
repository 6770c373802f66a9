/*
 * Viewer-level callbacks for login progress and errors, CID assignment, and the session state of
 * each streamer.
 */
package com.taltavik.rvs.viewer.callback;

import com.taltavik.rvs.viewer.constant.LoginError;
import com.taltavik.rvs.viewer.constant.LoginState;
import com.taltavik.rvs.viewer.constant.RvsSessionState;

public interface ViewerCallback {
    void onLoginResult(LoginState state, int progress, LoginError error);

    void onUpdateCID(long cid);

    void onSessionStateChange(long streamerCID, RvsSessionState sessionState);
}
