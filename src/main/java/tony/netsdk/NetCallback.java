/*
 * Receives audio buffers and their byte counts, tagged by user id.
 */
package tony.netsdk;

/**
 * 音频数据回调接口
 */

public interface NetCallback {
	void callBackAudioData(long UserId,
			byte[] pAudioDataBuffer, int nDataBufferSize);
}
