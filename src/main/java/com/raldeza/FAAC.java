/*
 * Wraps a native AAC encoder, opened at 8000 Hz with one channel in the constructor and released
 * by Uninit.
 */
package com.raldeza;

public class FAAC {
	static {
	       System.loadLibrary("aac");
	}
	private native int init(int sampleRate, int channelNum);
	private native int pcmToAAC(byte[] pcmBuffer, byte[] aacBuffer);
	private native int uninit();
	
	public FAAC(){
		init(8000, 1);
	}
	
	public byte[] PCMToAAC(byte[] buffer){
		byte[] AACBuff = new byte[2048];
		int length = pcmToAAC(buffer, AACBuff);
		// A non-positive length returns null; otherwise only the written bytes are copied out.
		if(length <= 0)
			return null;
		byte[] data = new byte[length];
		System.arraycopy(AACBuff, 0, data, 0, length);

		return data;
	}
	
	public void Uninit(){
		uninit();
	}
}
