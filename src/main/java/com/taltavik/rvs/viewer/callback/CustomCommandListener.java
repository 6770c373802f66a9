/*
 * Callback for a command ID and its string payload from a remote peer.
 */
package com.taltavik.rvs.viewer.callback;

public interface CustomCommandListener {
    void onCustomCommandListener(long remoteCID, int commandId, String command);
}
