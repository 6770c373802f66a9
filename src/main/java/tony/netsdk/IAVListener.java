/*
 * Callbacks that Device fans out: video data, audio PCM, session events and raw search results,
 * registered through regAVListener.
 */
package tony.netsdk;

public interface IAVListener {
    public abstract void VideoDataCB(long UserId, byte[] videoData);

    public abstract void AudioDataCB(long UserId, byte[] audioData, int size);

    public abstract void CallBack_Event(long UserId, long eventType);

    public abstract void SearchDevice(byte[] nSDKSearchInfo, int nCount);
}
