/*
 * Contract for a peer link that streams audio and video to listeners. It sends audio data and
 * commands, reads command data into a buffer, reports connection errors and can be deinitialized.
 */
package com.solvodor.zrt.p2p;

public interface P2P {

    boolean init(OnReceiveAudioData audioListener, OnReceiveVideoData videoListener);

    int startStream(OnReceiveAudioData audioListener, OnReceiveVideoData videoListener, boolean audio);

    void stopStream();

    int sendAudioData(byte[] data, int data_len, byte[] info, int info_len);

    int sendCmd(int cmd, byte[] content, int content_len);

    int receiveCmd(int cmd, byte[] data);

    void setOnConnectedErrorListener(OnConnectedError listener);

    boolean deinitialize();
}
