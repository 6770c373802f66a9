/*
 * Callback for raw custom bytes; it also receives commands, through CustomCommandListener.
 */
package com.taltavik.rvs.viewer.callback;

public interface CustomDataRecvCallback extends CustomCommandListener {
    void onReceiveCustomData(long remoteCID, byte[] data);
}
