/*
 * Callback that receives a video buffer, its valid length and frame info bytes.
 */
package com.solvodor.zrt.p2p;

public interface OnReceiveVideoData {

    void onReceiveVideoData(byte[] buf, int len, byte[] frameInfo);
}
