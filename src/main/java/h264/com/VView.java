package h264.com;

/**
 * H264 解码
 */
public class VView {
	
	/**
	 * InitDecoder<br>
	 * 
	 * @param frame_width
	 *            int
	 * @param frame_height
	 *            int
	 */
	public static native int InitDecoder(int frame_width, int frame_height);
	
	
	/**
	 * UninitDecoder<br>
	 */
	public static native void UninitDecoder();
	
	/**
	 * DecoderNal h264<br>
	 * 
	 * @param in
	 *            byte[] h264
	 * @param inLen
	 *            int in 的长度
	 * @param out
	 *            byte[] yuv的buffer
	 */
	public static native int DecoderNal(byte[] in, int inLen, byte[] out);
}
