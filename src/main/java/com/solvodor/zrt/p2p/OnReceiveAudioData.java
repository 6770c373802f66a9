/*
 * Callback that receives an audio buffer, its valid length and frame info bytes.
 */
package com.solvodor.zrt.p2p;

public interface OnReceiveAudioData {

    void onReceiveAudioData(byte[] buf, int len, byte[] frameInfo);
}
