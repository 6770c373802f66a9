/*
 * Packs an 8-byte stream request with the channel as a little-endian int at offset 0 and the
 * remaining bytes zero.
 */
package com.solvodor.zrt.p2p.bean;

import com.solvodor.zrt.p2p.utils.Packet;

public class StreamCmdReq {
	public static final int STRUCT_LEN = 8;

	public static byte[] parseContent(int channel) {
		byte[] ret = new byte[STRUCT_LEN];
		System.arraycopy(Packet.intToByteArray_Little(channel), 0, ret, 0, 4);
		return ret;
	}
}
