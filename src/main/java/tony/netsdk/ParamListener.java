/*
 * Receives results of setting or reading device parameters, read config buffers with their length,
 * and chunks of downloaded data.
 */
package tony.netsdk;

/**
 * 设置、获取设备参数及下载数据时的回调
 */
public interface ParamListener {
	void setParamCB(long UserId, int param_type, int sub_type, int result);

	void getParamCB(long UserId, int param_type, int sub_type,
			byte[] configBuffer, int controlbufflen, int result);

	void downloadDataCB(long UserId, byte[] databuf, int datalen);// 返回数据
}
