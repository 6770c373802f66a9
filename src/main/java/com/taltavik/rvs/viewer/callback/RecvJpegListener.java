/*
 * Callback that delivers JPEG bytes for a request ID.
 */
package com.taltavik.rvs.viewer.callback;

public interface RecvJpegListener {
    void onRecvJpeg(long requestID, byte[] data);
}
